/*
 * Scores one suspect and candidate pair against a tree of Type nodes: match tells every listener
 * the comparison started, scores the tree from the root, compares the root score with the root
 * threshold, and tells every listener it finished. Scoring recurses depth first, so each node's
 * children are scored, reported and written before the node itself. When the stage options ask for
 * detailed match info, each node's score and flag are written into the candidate map as strings,
 * and then the root's are written again without a prefix.
 */
package com.g1.component.matcher.rulesengine;

import com.g1.component.matcher.AlgorithmExecutedEvent;
import com.g1.component.matcher.MatchFinishedEvent;
import com.g1.component.matcher.MatchResult;
import com.g1.component.matcher.Matcher;
import com.g1.component.matcher.MatcherEvent;
import com.g1.component.matcher.MatcherListener;
import com.g1.component.matcher.RuleExecutedEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Scores a suspect and a candidate by walking the match rule tree from its root type. The root's
 * score and threshold decide the match.
 */
public class NonDroolsMatcher implements Matcher
{
    /** Candidate field of the overall score, and the suffix of each node's score field. */
    public static final String MATCH_SCORE = "MatchScore";
    /** Candidate field of the overall result, and the suffix of each node's result field. */
    public static final String IS_MATCH = "IsMatch";

    private final Type rootType;
    private final StageOptions stageOptions;
    private final List<MatcherListener> listeners = new ArrayList<MatcherListener>();

    /**
     * The stage options are read for every node scored, so they must not be null.
     */
    public NonDroolsMatcher(Type rootType, StageOptions stageOptions)
    {
        this.rootType = rootType;
        this.stageOptions = stageOptions;
    }

    @Override
    public void addMatcherListener(MatcherListener listener)
    {
        // Listeners are called in the order they were added.
        listeners.add(listener);
    }

    @Override
    public MatchResult match(Map suspect, Map candidate)
    {
        MatcherEvent started = new MatcherEvent(this, suspect, candidate);
        for (MatcherListener listener : listeners)
        {
            listener.matchStarted(started);
        }
        double score = score(rootType, suspect, candidate);
        MatchResult result = new MatchResult(score, score >= rootType.getThreshold());
        // This runs after the tree is scored, so these unprefixed fields hold the root's score and
        // flag alongside the root's own prefixed copy.
        if (stageOptions.isAddDetailedMatchInfo())
            writeMatchInfo(candidate, "", score, result.isMatched());
        MatchFinishedEvent finished = new MatchFinishedEvent(this, suspect, candidate, result);
        for (MatcherListener listener : listeners)
        {
            listener.matchFinished(finished);
        }
        return result;
    }

    private double score(Type type, Map suspect, Map candidate)
    {
        // For example, children scoring 80 with weight 2 and 50 with weight 1 give (160 + 50) / 3
        // = 70.
        WeightedAverage average = new WeightedAverage();
        if (!type.getChildren().isEmpty())
        {
            for (Type child : type.getChildren())
            {
                average.add(score(child, suspect, candidate), child.getWeight());
            }
        }
        else
        {
            // A missing or null field compares as the empty string, so two records that both lack
            // it score 100 with Exact or EditDistance.
            String left = valueOf(suspect.get(type.getField()));
            String right = valueOf(candidate.get(type.getField()));
            for (int i = 0; i < type.getAlgorithms().size(); i++)
            {
                MatchAlgorithm algorithm = type.getAlgorithms().get(i);
                double algorithmScore = algorithm.score(left, right);
                // Weights are read by the same index as the algorithms, so the two lists on Type
                // must stay aligned.
                average.add(algorithmScore, type.getAlgorithmWeights().get(i));
                // Here the algorithm's own score is checked against the node's threshold, not the
                // averaged node score.
                AlgorithmExecutedEvent event = new AlgorithmExecutedEvent(this, suspect, candidate, type.getName(), type.getField(),
                        algorithm.name(), algorithmScore, algorithmScore >= type.getThreshold());
                for (MatcherListener listener : listeners)
                {
                    if (listener.isDetailedListeningEnabled())
                        listener.algorithmExecuted(event);
                }
            }
        }
        double score = average.value();
        boolean matched = score >= type.getThreshold();
        if (stageOptions.isAddDetailedMatchInfo())
            writeMatchInfo(candidate, type.getName() + ".", score, matched);
        RuleExecutedEvent event = new RuleExecutedEvent(this, suspect, candidate, type.getName(),
                type.getChildren().isEmpty() ? type.getField() : null, score, matched);
        for (MatcherListener listener : listeners)
        {
            if (listener.isDetailedListeningEnabled())
                listener.ruleExecuted(event);
        }
        return score;
    }

    /**
     * The weighted average of a node's scores. When no weight is above 0, every score counts the
     * same. No scores at all give 0.
     */
    private static final class WeightedAverage
    {
        private double total;
        private double weightTotal;
        private double plainTotal;
        private int count;

        void add(double score, double weight)
        {
            total += score * weight;
            weightTotal += weight;
            plainTotal += score;
            count++;
        }

        double value()
        {
            if (weightTotal > 0)
                return total / weightTotal;
            // With all weights 0, scores of 80 and 50 give 65; a leaf with no algorithms gives 0.
            return count == 0 ? 0 : plainTotal / count;
        }
    }

    private static String valueOf(Object value)
    {
        // Non-string values compare through toString, so the number 5 and the text "5" are equal.
        return value == null ? "" : value.toString();
    }

    @SuppressWarnings("unchecked")
    private static void writeMatchInfo(Map candidate, String prefix, double score, boolean matched)
    {
        // The score is rounded to a whole number, so 69.5 is stored as "70" and 66.67 as "67".
        candidate.put(prefix + MATCH_SCORE, Long.toString(Math.round(score)));
        candidate.put(prefix + IS_MATCH, Boolean.toString(matched));
    }
}
