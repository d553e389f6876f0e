package com.norvevo.jwt;

/**
 * Decompresses the JWT payload named by the "zip" header.
 */
public interface CompressionCodec {

    String getAlgorithmName();

    byte[] decompress(byte[] compressed);
}
