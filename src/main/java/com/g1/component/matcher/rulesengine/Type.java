package com.g1.component.matcher.rulesengine;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A node of a match rule. A node with children scores the weighted average of their scores; a
 * node without children compares its field with its algorithms and scores their weighted average.
 * It matches when its score reaches its threshold (0-100).
 */
public class Type implements Cloneable
{
    /**
     * Suffix of the option that overrides a node's threshold, e.g. "Name.Threshold" for node "Name".
     */
    public static final String THRESHOLD_OPTION_SUFFIX = ".Threshold";

    private String name;
    private String field;
    private double threshold;
    private double weight;
    private List<Type> children = new ArrayList<Type>();
    private List<MatchAlgorithm> algorithms = new ArrayList<MatchAlgorithm>();
    private List<Double> algorithmWeights = new ArrayList<Double>();

    public Type(String name, String field, double threshold, double weight)
    {
        this.name = name;
        this.field = field;
        this.threshold = threshold;
        this.weight = weight;
    }

    public void addChild(Type child)
    {
        children.add(child);
    }

    public void addAlgorithm(MatchAlgorithm algorithm, double algorithmWeight)
    {
        algorithms.add(algorithm);
        algorithmWeights.add(algorithmWeight);
    }

    public String getName()
    {
        return name;
    }

    public String getField()
    {
        return field;
    }

    public double getThreshold()
    {
        return threshold;
    }

    public double getWeight()
    {
        return weight;
    }

    public List<Type> getChildren()
    {
        return children;
    }

    public List<MatchAlgorithm> getAlgorithms()
    {
        return algorithms;
    }

    public List<Double> getAlgorithmWeights()
    {
        return algorithmWeights;
    }

    /**
     * A deep copy: updating the copy or its children leaves this node untouched.
     */
    @Override
    public Object clone()
    {
        Type copy;
        try
        {
            copy = (Type) super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new IllegalStateException(e);
        }
        copy.children = new ArrayList<Type>();
        for (Type child : children)
        {
            copy.children.add((Type) child.clone());
        }
        copy.algorithms = new ArrayList<MatchAlgorithm>(algorithms);
        copy.algorithmWeights = new ArrayList<Double>(algorithmWeights);
        return copy;
    }

    /**
     * Sets the threshold of this node and of each node below it that an option names, by the node's
     * name followed by THRESHOLD_OPTION_SUFFIX.
     */
    public void update(Map<String, String> options)
    {
        String value = options.get(name + THRESHOLD_OPTION_SUFFIX);
        if (value != null && value.trim().length() > 0)
            threshold = Double.parseDouble(value.trim());
        for (Type child : children)
        {
            child.update(options);
        }
    }
}
