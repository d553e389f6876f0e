/*
 * Creates a Signer for a given SignatureAlgorithm and Key.
 */
package com.norvevo.jwt.impl.crypto;

import com.norvevo.jwt.SignatureAlgorithm;

import java.security.Key;

public interface SignerFactory{
    Signer createSigner(SignatureAlgorithm alg, Key key);
}
