/*
 * Computes a signature string for JWT text passed as a string.
 */
package com.norvevo.jwt.impl.crypto;

public interface JwtSigner{
    String sign(String jwt);
}
