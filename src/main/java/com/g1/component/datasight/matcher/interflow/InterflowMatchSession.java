package com.g1.component.datasight.matcher.interflow;

import com.g1.cdq.common.io.sort.RewindableIterator;
import com.g1.dcg.stage.License;

import java.util.Iterator;
import java.util.Map;

/**
 * Matches each suspect against the candidates of its group. Suspects and candidates come ordered
 * by the group field (as the sorter orders them: as text, a missing value first), so the
 * candidates are walked once beside the suspects: groups no suspect has are passed over, and a
 * group is rewound for the next suspect of the same group.
 */
public class InterflowMatchSession {

    private final Iterator suspects;
    private final RewindableIterator candidates;
    private final String groupByField;
    private final InterflowMatchServices services;
    private final InterflowMatchObserverList observers;
    private final License license;

    public InterflowMatchSession(Iterator suspects,
                                 RewindableIterator candidates,
                                 String groupByField,
                                 InterflowMatchServices services,
                                 InterflowMatchObserverList observers,
                                 License license) {
        this.suspects = suspects;
        this.candidates = candidates;
        this.groupByField = groupByField;
        this.services = services;
        this.observers = observers;
        this.license = license;
    }

    public void match() {
        boolean started = false;
        Object group = null;
        // Candidates of the current group; the mark stands at its first one.
        int groupSize = 0;
        while (suspects.hasNext()) {
            Map suspect = (Map) suspects.next();
            Object suspectGroup = suspect.get(groupByField);
            if (started && compare(suspectGroup, group) == 0) {
                candidates.rewind();
            } else {
                if (started) {
                    // step past the previous group, keeping the candidate read after it
                    candidates.rewind();
                    for (int i = 0; i < groupSize; i++) {
                        candidates.next();
                    }
                }
                candidates.mark();
                // pass over the groups that come before the suspect's
                while (candidates.hasNext()) {
                    if (compare(((Map) candidates.next()).get(groupByField), suspectGroup) >= 0) {
                        candidates.rewind();
                        break;
                    }
                    candidates.mark();
                }
                started = true;
                group = suspectGroup;
            }
            groupSize = matchGroup(suspect, suspectGroup);
            license.increment("AEM");
        }
    }

    /**
     * Matches the suspect against each candidate of its group, then finishes the suspect. Gives
     * the number of candidates in the group.
     */
    private int matchGroup(Map suspect, Object group) {
        int size = 0;
        boolean hasDuplicates = false;
        while (candidates.hasNext()) {
            Map candidate = (Map) candidates.next();
            if (compare(candidate.get(groupByField), group) != 0) {
                break;
            }
            size++;
            if (services.shouldMatch(suspect, candidate)) {
                boolean expressMatch = services.expressKeyMatch(suspect, candidate);
                boolean duplicate = expressMatch || services.match(suspect, candidate);
                if (duplicate) {
                    services.sameDuplicateCollection(suspect, candidate);
                } else {
                    services.uniqueCollection(candidate);
                }
                hasDuplicates |= duplicate;
                observers.notifyCandidateMatched(suspect, candidate, expressMatch, duplicate);
            }
            services.finishedCandidate(candidate);
        }
        observers.notifySuspectFinished(services.finishedSuspect(suspect), hasDuplicates);
        return size;
    }

    private static int compare(Object value, Object other) {
        if (value == null || other == null) {
            return (value == null ? 0 : 1) - (other == null ? 0 : 1);
        }
        return String.valueOf(value).compareTo(String.valueOf(other));
    }
}
