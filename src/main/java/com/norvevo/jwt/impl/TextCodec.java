/*
 * Two-way text codec that encodes strings or bytes and decodes back to bytes or a string, with two
 * shared instances.
 */
package com.norvevo.jwt.impl;

public interface TextCodec {

    TextCodec BASE64 = new DefaultTextCodecFactory().getTextCodec();
    TextCodec BASE64URL = new Base64UrlCodec();

    String encode(String data);

    String encode(byte[] data);

    byte[] decode(String encoded);

    String decodeToString(String encoded);
}
