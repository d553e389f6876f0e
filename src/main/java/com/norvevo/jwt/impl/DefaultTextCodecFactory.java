/*
 * Supplies a TextCodec for standard Base64 with padding, creating a new codec object on each
 * getTextCodec call.
 */
package com.norvevo.jwt.impl;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * 默认工厂: standard Base64 (RFC 4648, with padding), UTF-8 text.
 */
public class DefaultTextCodecFactory implements TextCodecFactory {

    @Override
    public TextCodec getTextCodec() {
        return new Base64Codec();
    }

    private static final class Base64Codec implements TextCodec {

        @Override
        public String encode(String data) {
            return encode(data.getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public String encode(byte[] data) {
            return Base64.getEncoder().encodeToString(data);
        }

        @Override
        public byte[] decode(String encoded) {
            // Unlike Base64UrlCodec, this uses the standard alphabet with + and /, and padding is
            // neither stripped nor checked for canonical form; malformed input throws
            // IllegalArgumentException from java.util.Base64.
            return Base64.getDecoder().decode(encoded);
        }

        @Override
        public String decodeToString(String encoded) {
            return new String(decode(encoded), StandardCharsets.UTF_8);
        }
    }
}
