/*
 * Holds shared string constants that name the summary tables, their columns and the fixed values
 * those columns take, so stages refer to each by one name. The class is final and has a private
 * constructor, and every member is a static field.
 */
package com.g1.component.datasight.common;

public final class RecordConstants {
	/**
	 * Private so the holder cannot be instantiated.
	 */
	private RecordConstants() {
		
	}
	
	/**
	 * Names of the three summary tables.
	 */
	public static final String TABLE_INTERFLOW_MATCH_SUMMARY = "INTERFLOW_MATCH_SUMMARY";
	public static final String TABLE_TRANS_MATCH_SUMMARY = "TRANS_MATCH_SUMMARY";
	public static final String TABLE_MATCH_SUMMARY = "MATCH_SUMMARY";
	
	/**
	 * Column names for transaction-matcher output, each followed by the values its records may
	 * carry; TransactionRecordType takes Suspect or Candidate.
	 */
	public static final String COLUMN_CANDIDATE_GROUP = "CandidateGroup";
	public static final String COLUMN_TRANSMATCHER_RECORD_TYPE = "TransactionRecordType";
	public static final String COLUMN_VALUE_TRANSMATCHER_RECORD_TYPE_SUSPECT = "Suspect";
	public static final String COLUMN_VALUE_TRANSMATCHER_RECORD_TYPE_CANDIDATE = "Candidate";
	public static final String COLUMN_VALUE_FIRST_NAME = "FirstName";
	public static final String COLUMN_VALUE_LAST_NAME = "LastName";
	public static final String COLUMN_VALUE_GENDER_CODE = "GenderCode";
	public static final String COLUMN_VALUE_GENDER_DETERMINATION_SOURCE = "Ethnicity";
	
	/**
	 * CollectionNumber is a string column, and the constants mark the value "0" as unique.
	 */
	public static final String COLUMN_COLLECTION_NUMBER = "CollectionNumber";
	public static final String COLUMN_VALUE_COLLECTION_NUMBER_UNIQUE = "0";
	/**
	 * HasDuplicates holds single-letter codes Y, N, U or D, as named by the constants below.
	 */
	public static final String COLUMN_HAS_DUPLICATES = "HasDuplicates";
	public static final String COLUMN_VALUE_HAS_DUPLICATES_YES = "Y";
	public static final String COLUMN_VALUE_HAS_DUPLICATES_NO = "N";
	public static final String COLUMN_VALUE_HAS_DUPLICATES_IS_UNIQUE_CANDIDATE = "U";
	public static final String COLUMN_VALUE_HAS_DUPLICATES_IS_DUPLICATE_CANDIDATE = "D";
	/**
	 * Indicates CandidateA or CandidateB fields of MATCH_SUMMARY
	 */
	public static final String COLUMN_VALUE_CANDIDATE = "Candidate";
	
	/**
	 * MatchRecordType values; its HasDuplicates value is the same text as the HasDuplicates column
	 * name above.
	 */
	public static final String COLUMN_MATCH_RECORD_TYPE = "MatchRecordType";
	public static final String COLUMN_VALUE_MATCH_RECORD_TYPE_UNIQUE = "Unique";
	public static final String COLUMN_VALUE_MATCH_RECORD_TYPE_SUSPECT = "Suspect";
	public static final String COLUMN_VALUE_MATCH_RECORD_TYPE_DUPLICATE = "Duplicate";
	public static final String COLUMN_VALUE_MATCH_RECORD_TYPE_HASDUPLICATE = "HasDuplicates";

	public static final String COLUMN_VALUE_INTERFLOW_SOURCE_TYPE = "InterflowSourceType";
	public static final String COLUMN_EXPRESS_MATCH_IDENTIFIED = "ExpressMatchIdentified";
	public static final String GROUP_SIZE = "MatchGroupSize";
	public static final String MATCH_COUNT = "DuplicateCount";
	
	public static final String COLUMN_MATCH_SCORE = "MatchScore";
	public static final String COLUMN_VALUE_MATCH_SCORE_SUSPECT = "";
	
	// Field used for Parser
	public static final String COLUMN_IS_PARSED = "IsParsed";
	/**
	 * Column names the parser stage fills alongside IsParsed.
	 */
	public static final String COLUMN_CULTURE_USED_TO_PARSE = "CultureUsedToParse";
	public static final String COLUMN_CULTURE_CODE = "CultureCode";
	public static final String COLUMN_PARSER_SCORE = "ParserScore";
	public static final String COLUMN_PARSER_RULE_ID = "RuleID";
	public static final String COLUMN_TRACE = "Trace";

    /**
     * Message text rather than a column name, kept here with the other shared strings.
     */
    public static final String INVALID_QUERY = "Invalid Query";
}
