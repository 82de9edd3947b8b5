/*
 * Persisted record of a match key: a mutable bean whose name is its identity and which carries who
 * created it and when it was created and last changed.
 */
package com.g1.component.datasight.matcher.matchkey;

import com.pb.spectrum.api.persistence.Id;

/**
 * A stored match key. The name identifies it; the times are in epoch milliseconds.
 */
public class MatchKeyEntity {

    @Id
    private String name;
    private String createdBy;
    private long createdAt;
    private long modifiedAt;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public long getModifiedAt() {
        return modifiedAt;
    }

    public void setModifiedAt(long modifiedAt) {
        this.modifiedAt = modifiedAt;
    }
}
