package com.norvevo.jwt;

/**
 * Signing failed, or a signature did not match (unchecked).
 */
public class SignatureException extends RuntimeException {

    public SignatureException(String msg) {
        super(msg);
    }

    public SignatureException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
