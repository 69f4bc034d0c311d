/*
 * Pairs a failure message, taken from the name argument, with its exception.
 */
package com.taltavik.bitmap;

class LoadFailure {

    public String message;
    public Exception cause;

    public LoadFailure(String name, Exception exception) {
        this.message = name;
        this.cause = exception;
    }
}
