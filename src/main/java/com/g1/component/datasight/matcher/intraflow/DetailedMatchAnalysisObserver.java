/*
 * The constructor opens the MatchDetails entry, writes the header row and registers with the
 * matcher. For each comparison, matchStarted clears the rule text, each ruleExecuted appends to
 * it, and matchFinished writes the row that carries it. batchMatchFinished closes the writer, so
 * rows written after it are lost.
 */
package com.g1.component.datasight.matcher.intraflow;

import com.g1.component.datasight.matcher.AbstractMatcherListener;
import com.g1.component.matcher.MatchFinishedEvent;
import com.g1.component.matcher.Matcher;
import com.g1.component.matcher.MatcherEvent;
import com.g1.component.matcher.RuleExecutedEvent;
import com.g1.dcg.stage.ResourceBundle;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Map;

/**
 * Writes a tab separated row to the analysis bundle's MatchDetails entry for every comparison the
 * matcher makes (with each rule node's score and result) and for every express duplicate (with
 * its express key).
 */
public class DetailedMatchAnalysisObserver extends AbstractMatcherListener implements BatchMatchObserver {
	private final PrintWriter writer;
	private final String expressKeyField;
	/**
	 * Holds the rule results of the comparison in progress: rules A scoring 87.6 matched and B
	 * scoring 40 not give "A=88(Y) B=40(N)".
	 */
	private StringBuilder rules = new StringBuilder();

	public DetailedMatchAnalysisObserver(ResourceBundle bundle, Matcher matcher, String expressKeyField) throws IOException {
		this.writer = new PrintWriter(new OutputStreamWriter(bundle.createOutputStream("MatchDetails"), "UTF-8"));
		this.expressKeyField = expressKeyField;
		writeRow("Type", "Suspect", "Candidate", "Score", "Matched", "Rules");
		matcher.addMatcherListener(this);
	}

	private void writeRow(Object... values) {
		for (int i = 0; i < values.length; i++) {
			// A tab goes before each value but the first, so a six-value row has five tabs and
			// none trailing.
			writer.print(i == 0 ? "" : "\t");
			writer.print(values[i]);
		}
		writer.println();
	}

	@Override
	public boolean isDetailedListeningEnabled() {
		return true;
	}

	@Override
	public void matchStarted(MatcherEvent event) {
		rules = new StringBuilder();
	}

	@Override
	public void ruleExecuted(RuleExecutedEvent event) {
		rules.append(rules.length() == 0 ? "" : " ").append(event.getName()).append('=')
				.append(Math.round(event.getScore())).append(event.isMatched() ? "(Y)" : "(N)");
	}

	@Override
	public void matchFinished(MatchFinishedEvent event) {
		writeRow("Match", event.getSuspect(), event.getCandidate(), Math.round(event.getScore()), event.isMatched() ? "Y" : "N", rules);
	}

	public void expressDuplicateMatchingFinished(Map record, Map duplicate) {
		// The score column takes the duplicate's MatchScore field, and the last column names the
		// express key with the duplicate's value.
		writeRow("Express", record, duplicate, duplicate.get("MatchScore"), "Y", expressKeyField + "=" + duplicate.get(expressKeyField));
	}

	public void batchMatchFinished() throws IOException {
		// PrintWriter hides write failures; checkError after close reports any of them, and they
		// are turned into an IOException for the caller.
		writer.close();
		if (writer.checkError()) {
			throw new IOException("Couldn't write to MatchDetails file.");
		}
	}
}
