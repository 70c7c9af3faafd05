package com.quatalor;

public class FillrRuntimeException extends RuntimeException {
    public FillrRuntimeException(String msg) {
        super(msg);
    }
}
