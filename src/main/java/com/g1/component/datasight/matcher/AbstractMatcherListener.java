/*
 * Implements every MatcherListener callback shown here as a no-op and reports detailed listening
 * as off, so subclasses override only the events they care about.
 */
package com.g1.component.datasight.matcher;

import com.g1.component.matcher.AlgorithmExecutedEvent;
import com.g1.component.matcher.MatchFinishedEvent;
import com.g1.component.matcher.MatcherEvent;
import com.g1.component.matcher.MatcherListener;
import com.g1.component.matcher.RuleExecutedEvent;

public abstract class AbstractMatcherListener implements MatcherListener
{

  @Override
  public void matchStarted(MatcherEvent event)
  {

  }

  @Override
  public boolean isDetailedListeningEnabled()
  {
    return false;
  }

  @Override
  public void algorithmExecuted(AlgorithmExecutedEvent event)
  {

  }

  @Override
  public void ruleExecuted(RuleExecutedEvent event)
  {

  }

  @Override
  public void matchFinished(MatchFinishedEvent event)
  {

  }
}
