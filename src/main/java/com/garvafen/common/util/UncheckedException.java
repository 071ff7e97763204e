/*
 * Wraps any Throwable in an unchecked exception, so callers need not declare it, and reports the
 * wrapped cause's message as its own.
 */
package com.garvafen.common.util;

public class UncheckedException extends RuntimeException {
	private Throwable cause;
    private String message;
    
    public UncheckedException(Throwable cause) {
        super(cause);
        this.cause = cause;
    }
    
    /**
     * Without a cause this returns null, since message is never assigned here.
     */
    @Override
    public String getMessage() {
        return (cause != null ? cause.getMessage() : message);
    }
}
