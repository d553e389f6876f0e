/*
 * Unchecked exception that carries only a message and no cause.
 */
package com.norvevo.jwt.lang;

public class UnknownClassException extends RuntimeException {

    public UnknownClassException(String msg) {
        super(msg);
    }
}
