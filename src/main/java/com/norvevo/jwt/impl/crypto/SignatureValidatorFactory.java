/*
 * Builds a SignatureValidator for one SignatureAlgorithm together with one Key.
 */
package com.norvevo.jwt.impl.crypto;

import com.norvevo.jwt.SignatureAlgorithm;

import java.security.Key;

public interface SignatureValidatorFactory{
    SignatureValidator createSignatureValidator(SignatureAlgorithm alg, Key key);
}
