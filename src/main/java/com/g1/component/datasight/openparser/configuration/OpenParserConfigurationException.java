package com.g1.component.datasight.openparser.configuration;

/**
 * Importing, exporting or replacing open parser domains failed.
 */
public class OpenParserConfigurationException extends Exception {
	private static final long serialVersionUID = 1L;

	public OpenParserConfigurationException(Throwable cause) {
		super(cause);
	}
}
