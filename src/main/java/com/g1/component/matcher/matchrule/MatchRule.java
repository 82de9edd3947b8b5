/*
 * Mutable bean tree that Jackson fills from JSON through its setters; MatchRuleTypeConverter then
 * turns each node and, recursively, its children into the rules engine's Type.
 */
package com.g1.component.matcher.matchrule;

import java.util.ArrayList;
import java.util.List;

/**
 * The JSON form of a match rule node, read by Jackson. A node has either children or a field and
 * the algorithms that compare it.
 */
public class MatchRule
{
    private String name;
    private String field;
    /**
     * Compared with the node's 0-100 score; an absent value stays 0, which any non-negative score
     * reaches.
     */
    private double threshold;
    /**
     * If every sibling has weight 0, the parent averages its children's scores equally.
     */
    private double weight;
    /**
     * Starts as an empty list, so a JSON object without this property still gives an empty list.
     */
    private List<Algorithm> algorithms = new ArrayList<Algorithm>();
    private List<MatchRule> children = new ArrayList<MatchRule>();

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getField()
    {
        return field;
    }

    public void setField(String field)
    {
        this.field = field;
    }

    public double getThreshold()
    {
        return threshold;
    }

    public void setThreshold(double threshold)
    {
        this.threshold = threshold;
    }

    public double getWeight()
    {
        return weight;
    }

    public void setWeight(double weight)
    {
        this.weight = weight;
    }

    public List<Algorithm> getAlgorithms()
    {
        return algorithms;
    }

    public void setAlgorithms(List<Algorithm> algorithms)
    {
        this.algorithms = algorithms;
    }

    public List<MatchRule> getChildren()
    {
        return children;
    }

    public void setChildren(List<MatchRule> children)
    {
        this.children = children;
    }

    /**
     * An algorithm of a node, by name, with its weight.
     */
    public static class Algorithm
    {
        /**
         * Must equal a MatchAlgorithm constant's name exactly, case included, or conversion fails
         * with IllegalArgumentException.
         */
        private String name;
        /**
         * Weight among the node's algorithms; if every algorithm has weight 0, they are weighted
         * equally.
         */
        private double weight;

        public String getName()
        {
            return name;
        }

        public void setName(String name)
        {
            this.name = name;
        }

        public double getWeight()
        {
            return weight;
        }

        public void setWeight(double weight)
        {
            this.weight = weight;
        }
    }
}
