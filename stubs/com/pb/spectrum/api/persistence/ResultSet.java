package com.pb.spectrum.api.persistence;

import java.util.ArrayList;
import java.util.List;

/**
 * Host stand-in: the entities a query found.
 */
public class ResultSet<T> {
    private final List<T> entities;

    ResultSet(List<T> entities) {
        this.entities = entities;
    }

    public List<T> asList() {
        return new ArrayList<T>(entities);
    }
}
