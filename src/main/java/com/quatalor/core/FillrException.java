/*
 * The SDK's single checked exception type, which wraps the underlying exception as its cause.
 */
package com.quatalor.core;

/**
 * An exception of the SDK's, as handed to the error report listener.
 */
public class FillrException extends Exception {

    public FillrException(Exception cause) {
        super(cause);
    }
}
