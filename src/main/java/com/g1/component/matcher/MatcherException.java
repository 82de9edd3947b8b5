package com.g1.component.matcher;

/**
 * A match rule could not be read or built.
 */
public class MatcherException extends Exception
{
    private static final long serialVersionUID = 1L;

    public MatcherException(String message)
    {
        super(message);
    }

    public MatcherException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
