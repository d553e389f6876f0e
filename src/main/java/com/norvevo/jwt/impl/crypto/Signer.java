/*
 * Signs raw bytes and reports failure by throwing SignatureException, not through the return
 * value.
 */
package com.norvevo.jwt.impl.crypto;

import com.norvevo.jwt.SignatureException;

public interface Signer{
    byte[] sign(byte[] data) throws SignatureException;
}
