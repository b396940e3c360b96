/*
 * Checked exception with a message only, so callers must catch or declare it.
 */
package com.elterio.ex;

/**
 * A command that cannot be framed.
 */
public class ComException extends Exception {

    public ComException(String message) {
        super(message);
    }
}
