package com.g1.component.openparser;

/**
 * Reading or listing open parser domains failed.
 */
public class OpenParserException extends Exception {
	private static final long serialVersionUID = 1L;

	public OpenParserException(Throwable cause) {
		super(cause);
	}
}
