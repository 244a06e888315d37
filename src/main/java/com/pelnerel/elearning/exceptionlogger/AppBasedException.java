/*
 * Wraps any throwable in an unchecked exception that keeps it as the cause.
 */
package com.pelnerel.elearning.exceptionlogger;

/**
 * Unchecked wrapper the app uses to log a caught failure with its cause.
 */
public class AppBasedException extends RuntimeException {

    public AppBasedException(Throwable cause) {
        super(cause);
    }
}
