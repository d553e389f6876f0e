/*
 * Supplies a TextCodec; TextCodec.BASE64 is obtained through DefaultTextCodecFactory.
 */
package com.norvevo.jwt.impl;

public interface TextCodecFactory {
    public TextCodec getTextCodec();
}
