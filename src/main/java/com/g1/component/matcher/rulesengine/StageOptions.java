/*
 * Holds the settings a matcher stage passes to its matcher. Each value is stored through its own
 * setter, but only addDetailedMatchInfo can be read back through this class.
 */
package com.g1.component.matcher.rulesengine;

/**
 * The options a matcher stage hands its matcher. With addDetailedMatchInfo on, the matcher writes
 * each node's score and result into the candidate.
 */
public class StageOptions
{
    /**
     * Set to false explicitly, which is also the Java default, so detailed match info stays off
     * until setAddDetailedMatchInfo(true) is called.
     */
    private boolean addDetailedMatchInfo = false;
    /**
     * Null until setGroupByField is called, and the same goes for expressKeyField.
     */
    private String groupByField;
    private String expressKeyField;
    /**
     * Stays 0 until set; the setter stores any long as given.
     */
    private long collectionNumber;
    private boolean sort;
    /**
     * Defaults to 0; the setter stores the value without any range check.
     */
    private int slidingWindowSize;
    private boolean shouldDoMatchAnalysis;
    private boolean zeroCollectionNumberForUnique;
    private boolean outputUniques;
    /**
     * Defaults to 0 when never set; the setter stores negative values as well.
     */
    private int maximumDuplicateCandidates;

    public boolean isAddDetailedMatchInfo()
    {
        return addDetailedMatchInfo;
    }

    public void setAddDetailedMatchInfo(boolean addDetailedMatchInfo)
    {
        this.addDetailedMatchInfo = addDetailedMatchInfo;
    }

    public void setGroupByField(String groupByField)
    {
        this.groupByField = groupByField;
    }

    public void setExpressKeyField(String expressKeyField)
    {
        this.expressKeyField = expressKeyField;
    }

    public void setCollectionNumber(long collectionNumber)
    {
        this.collectionNumber = collectionNumber;
    }

    public void setSort(boolean sort)
    {
        this.sort = sort;
    }

    public void setSlidingWindowSize(int slidingWindowSize)
    {
        this.slidingWindowSize = slidingWindowSize;
    }

    public void setShouldDoMatchAnalysis(boolean shouldDoMatchAnalysis)
    {
        this.shouldDoMatchAnalysis = shouldDoMatchAnalysis;
    }

    public void setZeroCollectionNumberForUnique(boolean zeroCollectionNumberForUnique)
    {
        this.zeroCollectionNumberForUnique = zeroCollectionNumberForUnique;
    }

    public void setOutputUniques(boolean outputUniques)
    {
        this.outputUniques = outputUniques;
    }

    public void setMaximumDuplicateCandidates(int maximumDuplicateCandidates)
    {
        this.maximumDuplicateCandidates = maximumDuplicateCandidates;
    }
}
