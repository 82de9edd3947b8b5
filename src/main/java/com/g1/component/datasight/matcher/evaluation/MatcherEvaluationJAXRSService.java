/*
 * Serves a POST at /evaluation that scores one suspect record against a list of candidates with a
 * rule sent in the request. The JSON body becomes EvaluateMatchRuleSettings, and its rule is
 * converted to a Type. A NonDroolsMatcher with detailed match info then runs each suspect and
 * candidate pair. The same candidate maps handed to match are returned as the response. A lazily
 * created query manager backs the conversion and is released at the end of each request.
 */
package com.g1.component.datasight.matcher.evaluation;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.g1.cdq.platform.ServiceManager;
import com.g1.cdq.platform.datamanager.DisposableQueryManager;
import com.g1.cdq.platform.datamanager.Query;
import com.g1.component.matcher.matchrule.MatchRuleTypeConverter;
import com.g1.component.matcher.rulesengine.NonDroolsMatcher;
import com.g1.component.matcher.rulesengine.StageOptions;
import com.g1.component.matcher.rulesengine.Type;
import com.g1.dcg.manager.Manager;

import java.util.List;
import java.util.Map;

import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Path("/evaluation")
@Manager
public class MatcherEvaluationJAXRSService
{
  private static final Log log = LogFactory.getLog(MatcherEvaluationJAXRSService.class);
  //Jackson mapper for the request body
  private ObjectMapper objectMapper = new ObjectMapper();
  
  @POST
  @Path("/")
  @Produces(MediaType.APPLICATION_JSON)
  public List<Map<String, String>> evaluateMatchRule(String input) throws Exception
  {
    DisposableQueryManager queryMgr = new DelegatingQueryManager();
    try
    {
      // This changes the shared mapper on every call. It lets a single JSON object stand where a
      // list is expected, so one candidate map is read as a list of one.
      objectMapper.enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
      EvaluateMatchRuleSettings settings = objectMapper.readValue(input, EvaluateMatchRuleSettings.class);
      Type t = new MatchRuleTypeConverter(queryMgr).convert(settings.getMatchRule());
      StageOptions stageOptions = new StageOptions();
      stageOptions.setAddDetailedMatchInfo(true);
      NonDroolsMatcher matcher = new NonDroolsMatcher(t, stageOptions);
      
      EvaluationSetInput evaluationSet = settings.getEvaluationSet();
      Map<String, String> suspect = evaluationSet.getSuspect();
      List<Map<String, String>> candidates = evaluationSet.getCandidates();
      for (Map<String, String> candidate : candidates)
      {
        // The boolean result is ignored; the response is the candidates list itself.
        matcher.match(suspect, candidate);
      }
      
      return candidates;
    } catch (Exception e)
    {
      // Any failure, including bad JSON or a missing evaluation set, reaches the client as a
      // WebApplicationException.
      throw new WebApplicationException(e);
    }
    finally
    {
      // Runs on success and failure alike; if no query was ever requested, nothing was created and
      // release does nothing.
      queryMgr.release();
    }
  }
  
  private static final class DelegatingQueryManager implements DisposableQueryManager
  {

    private DisposableQueryManager delegate = null;
    
    @Override
    public Query getQuery(String queryName)
    {
      return getDelegate().getQuery(queryName);
    }

    private DisposableQueryManager getDelegate()
    {
      if (delegate == null)
      {
        // The platform query manager is created only on the first getQuery, so a rule that needs
        // no query never creates one.
        delegate = ServiceManager.getInstance().createDisposableQueryManager();
      }
      return delegate;
    }
    
    public void release()
    {
      if (delegate != null) delegate.release();
    }
    
  }
}
