package com.g1.cdq.keygenerator;

/**
 * One element of a generated key: how a part of the key is taken from a source field.
 */
public class KeyElementSpec {
    private String elementType;
    private String sourceField;
    private String start;
    private int length;
    private String sortType;
    private boolean isRemoveNoise;

    /** The algorithm that makes this element, such as SubString. */
    public String getElementType() {
        return elementType;
    }

    public void setElementType(String elementType) {
        this.elementType = elementType;
    }

    public String getSourceField() {
        return sourceField;
    }

    public void setSourceField(String sourceField) {
        this.sourceField = sourceField;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public String getSortType() {
        return sortType;
    }

    public void setSortType(String sortType) {
        this.sortType = sortType;
    }

    public boolean isRemoveNoise() {
        return isRemoveNoise;
    }

    public void setIsRemoveNoise(boolean isRemoveNoise) {
        this.isRemoveNoise = isRemoveNoise;
    }
}
