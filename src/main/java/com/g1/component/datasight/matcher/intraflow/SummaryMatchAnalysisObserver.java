package com.g1.component.datasight.matcher.intraflow;

import com.g1.dcg.stage.ResourceBundle;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Map;

/**
 * Writes the counts of the match, the number of groups and the sliding window size to the
 * analysis bundle's MatchSummary entry, a name=value line each, when the match ends.
 */
public class SummaryMatchAnalysisObserver extends MatchCountObserver {
	private final ResourceBundle bundle;
	private final int windowSize;
	private long groups = 0;

	public SummaryMatchAnalysisObserver(ResourceBundle bundle, boolean expressMatch, int windowSize) {
		super(expressMatch);
		this.bundle = bundle;
		this.windowSize = windowSize;
	}

	public void groupStarted() {
		groups++;
	}

	public void batchMatchFinished() throws IOException {
		Map<String, String> counts = getCounts();
		counts.put("MatchGroups", String.valueOf(groups));
		counts.put("SlidingWindowSize", String.valueOf(windowSize));
		try (Writer writer = new OutputStreamWriter(bundle.createOutputStream("MatchSummary"), "UTF-8")) {
			for (Map.Entry<String, String> count : counts.entrySet()) {
				writer.write(count.getKey() + "=" + count.getValue() + "\n");
			}
		}
	}
}
