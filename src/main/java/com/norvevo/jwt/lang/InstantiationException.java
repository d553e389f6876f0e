/*
 * Unchecked exception that carries a message together with the causing Throwable.
 */
package com.norvevo.jwt.lang;

public class InstantiationException extends RuntimeException {

    public InstantiationException(String msg, Throwable cause) {
        super(msg, cause);
    }

}
