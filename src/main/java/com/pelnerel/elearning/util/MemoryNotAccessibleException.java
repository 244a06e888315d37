/*
 * Checked exception that carries only a message, for callers to declare and catch.
 */
package com.pelnerel.elearning.util;

public class MemoryNotAccessibleException extends Exception {

    public MemoryNotAccessibleException(String message) {
        super(message);
    }

}
