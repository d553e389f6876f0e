/*
 * Adapts a byte-level SignatureValidator to the text form JwtParser passes: it decodes the
 * base64url signature and feeds the signed text as UTF-8 bytes.
 */
package com.norvevo.jwt.impl.crypto;

import com.norvevo.jwt.SignatureAlgorithm;
import com.norvevo.jwt.impl.TextCodec;

import java.nio.charset.StandardCharsets;
import java.security.Key;

/**
 * Checks a base64url signature against "base64url(header).base64url(payload)".
 */
public class DefaultJwtSignatureValidator implements JwtSignatureValidator {

    private final SignatureValidator validator;

    public DefaultJwtSignatureValidator(SignatureAlgorithm alg, Key key) {
        // The factory rejects a null algorithm, a null key or a key of the wrong type here, at
        // construction, before any token text is looked at.
        this.validator = DefaultSignatureValidatorFactory.INSTANCE.createSignatureValidator(alg, key);
    }

    @Override
    public boolean isValid(String jwtWithoutSignature, String base64UrlEncodedDigest) {
        byte[] signature;
        try {
            signature = TextCodec.BASE64URL.decode(base64UrlEncodedDigest);
        } catch (IllegalArgumentException e) {
            // Non-canonical or malformed signature text counts as a mismatch rather than an error.
            return false;
        }
        return validator.isValid(jwtWithoutSignature.getBytes(StandardCharsets.UTF_8), signature);
    }
}
