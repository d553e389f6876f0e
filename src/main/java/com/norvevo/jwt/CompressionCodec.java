package com.norvevo.jwt;

/**
 * Compresses the JWT payload; the name goes into the "zip" header.
 */
public interface CompressionCodec {

    String getAlgorithmName();

    byte[] compress(byte[] payload);

    byte[] decompress(byte[] compressed);
}
