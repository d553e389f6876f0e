/*
 * Mirrors the validator: the text becomes UTF-8 bytes, the factory's Signer signs them, and the
 * result is encoded as unpadded base64url.
 */
package com.norvevo.jwt.impl.crypto;

import com.norvevo.jwt.SignatureAlgorithm;
import com.norvevo.jwt.impl.TextCodec;

import java.nio.charset.StandardCharsets;
import java.security.Key;

/**
 * Signs "base64url(header).base64url(payload)" and returns the base64url signature.
 */
public class DefaultJwtSigner implements JwtSigner {

    private final Signer signer;

    public DefaultJwtSigner(SignatureAlgorithm alg, Key key) {
        // Key type errors surface here as IllegalArgumentException, not later at sign time.
        this.signer = DefaultSignerFactory.INSTANCE.createSigner(alg, key);
    }

    @Override
    public String sign(String jwt) {
        return TextCodec.BASE64URL.encode(signer.sign(jwt.getBytes(StandardCharsets.UTF_8)));
    }
}
