package com.g1.cdq.keygenerator;

import java.util.ArrayList;
import java.util.List;

/**
 * The configuration of one generated key: the field it is written to and its elements in order.
 */
public class KeyGeneratorConfig {
    private String destinationFieldName;
    private final List<KeyElementSpec> elementSpecs = new ArrayList<KeyElementSpec>();

    public String getDestinationFieldName() {
        return destinationFieldName;
    }

    public void setDestinationFieldName(String destinationFieldName) {
        this.destinationFieldName = destinationFieldName;
    }

    public List<KeyElementSpec> getElementSpecs() {
        return elementSpecs;
    }

    public void addElementSpec(KeyElementSpec elementSpec) {
        elementSpecs.add(elementSpec);
    }
}
