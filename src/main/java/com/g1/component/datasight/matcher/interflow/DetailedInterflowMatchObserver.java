package com.g1.component.datasight.matcher.interflow;

import com.g1.component.datasight.matcher.AbstractMatcherListener;
import com.g1.component.matcher.MatchFinishedEvent;
import com.g1.component.matcher.Matcher;
import com.g1.component.matcher.MatcherEvent;
import com.g1.component.matcher.RuleExecutedEvent;
import com.g1.dcg.stage.ResourceBundle;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Writes a row per comparison of a suspect and a candidate to the analysis bundle, tab separated:
 * the two records, their express keys, whether the keys matched, whether the candidate is a
 * duplicate, the score, and each rule node's score as name=score. With no bundle it writes nothing.
 */
public class DetailedInterflowMatchObserver extends AbstractMatcherListener implements InterflowMatchObserver {
    private static final Log log = LogFactory.getLog(DetailedInterflowMatchObserver.class);

    static final String BUNDLE_ENTRY = "MatchDetails";

    private final ResourceBundle bundle;
    private final String expressKeyField;
    private PrintWriter writer = null;
    // The rule scores and the score of the matcher's last comparison
    private final StringBuilder rules = new StringBuilder();
    private double score = 0d;

    public DetailedInterflowMatchObserver(ResourceBundle bundle, Matcher matcher, String expressKeyField) {
        this.bundle = bundle;
        this.expressKeyField = expressKeyField;
        if (bundle != null) {
            matcher.addMatcherListener(this);
        }
    }

    public void transMatchStarted() {
        if (bundle == null) {
            return;
        }
        try {
            writer = new PrintWriter(new OutputStreamWriter(bundle.createOutputStream(BUNDLE_ENTRY), "UTF-8"));
            writer.println("Suspect\tCandidate\tSuspectExpressKey\tCandidateExpressKey\tExpressMatch\tDuplicate\tScore\tRules");
        } catch (IOException e) {
            log.error("Couldn't write to " + BUNDLE_ENTRY + " file.");
        }
    }

    public void candidateMatched(Map suspect, Map candidate, boolean expressMatch, boolean duplicate) {
        if (writer == null) {
            return;
        }
        writer.println(suspect + "\t" + candidate + "\t"
                + (expressKeyField == null ? "" : suspect.get(expressKeyField)) + "\t"
                + (expressKeyField == null ? "" : candidate.get(expressKeyField)) + "\t"
                + (expressMatch ? "Yes" : "No") + "\t" + (duplicate ? "Y" : "N") + "\t"
                // an express match forces the score and runs no rules
                + (expressMatch ? "100" : Long.toString(Math.round(score))) + "\t"
                + (expressMatch ? "" : rules.toString().trim()));
    }

    public void transMatchFinished() {
        if (writer != null) {
            writer.close();
            writer = null;
        }
    }

    @Override
    public void matchStarted(MatcherEvent event) {
        rules.setLength(0);
    }

    @Override
    public boolean isDetailedListeningEnabled() {
        return true;
    }

    @Override
    public void ruleExecuted(RuleExecutedEvent event) {
        rules.append(event.getName()).append('=').append(Math.round(event.getScore())).append(' ');
    }

    @Override
    public void matchFinished(MatchFinishedEvent event) {
        score = event.getScore();
    }
}
