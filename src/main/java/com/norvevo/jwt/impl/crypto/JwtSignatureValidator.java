/*
 * Answers whether a Base64URL-encoded digest matches JWT text given without its signature.
 */
package com.norvevo.jwt.impl.crypto;

public interface JwtSignatureValidator {
    boolean isValid(String jwtWithoutSignature, String base64UrlEncodedDigest);
}
