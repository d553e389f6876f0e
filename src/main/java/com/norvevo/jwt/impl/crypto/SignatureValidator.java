/*
 * Byte-level check of whether a signature matches the given data.
 */
package com.norvevo.jwt.impl.crypto;

public interface SignatureValidator{
    boolean isValid(byte[] data, byte[] signature);
}
