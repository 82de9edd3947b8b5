package com.g1.component.matcher.rulesengine;

import org.apache.commons.codec.language.DoubleMetaphone;
import org.apache.commons.text.similarity.JaroWinklerSimilarity;
import org.apache.commons.text.similarity.LevenshteinDistance;

/**
 * The algorithms a rule node can compare its field with, by the name match rules give them. Each
 * scores a pair of values from 0 to 100.
 */
public enum MatchAlgorithm
{
    Exact
    {
        public double score(String left, String right)
        {
            return left.equals(right) ? 100 : 0;
        }
    },
    EditDistance
    {
        public double score(String left, String right)
        {
            int length = Math.max(left.length(), right.length());
            // Two empty values are equal.
            if (length == 0)
                return 100;
            return 100.0 * (length - LevenshteinDistance.getDefaultInstance().apply(left, right)) / length;
        }
    },
    JaroWinkler
    {
        private final JaroWinklerSimilarity similarity = new JaroWinklerSimilarity();

        public double score(String left, String right)
        {
            return 100 * similarity.apply(left, right);
        }
    },
    DoubleMetaphone
    {
        private final DoubleMetaphone encoder = new DoubleMetaphone();

        public double score(String left, String right)
        {
            return encoder.isDoubleMetaphoneEqual(left, right) ? 100 : 0;
        }
    };

    public abstract double score(String left, String right);

    /**
     * The algorithm of that name. An unknown name fails with an IllegalArgumentException.
     */
    public static MatchAlgorithm forName(String name)
    {
        for (MatchAlgorithm algorithm : values())
        {
            if (algorithm.name().equals(name))
                return algorithm;
        }
        throw new IllegalArgumentException("Unknown algorithm: " + name);
    }
}
