package com.norvevo.jwt.impl;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Base64url without padding (RFC 7515 section 2), UTF-8 text.
 */
public class Base64UrlCodec implements TextCodec {

    @Override
    public String encode(String data) {
        return encode(data.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String encode(byte[] data) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(data);
    }

    /**
     * Padding is optional. Only the canonical form is accepted, so one value has exactly one
     * encoding (no spare trailing bits).
     */
    @Override
    public byte[] decode(String encoded) {
        String s = encoded;
        while (s.endsWith("=")) {
            s = s.substring(0, s.length() - 1);
        }
        byte[] bytes = Base64.getUrlDecoder().decode(s);
        if (!encode(bytes).equals(s)) {
            throw new IllegalArgumentException("Non-canonical base64url input");
        }
        return bytes;
    }

    @Override
    public String decodeToString(String encoded) {
        return new String(decode(encoded), StandardCharsets.UTF_8);
    }
}
