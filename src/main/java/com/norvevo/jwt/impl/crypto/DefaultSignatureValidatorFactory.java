/*
 * Builds a SignatureValidator lambda bound to one algorithm and key, checking the key type once
 * when the validator is built. The HMAC branch reuses DefaultSignerFactory.mac, so signing and
 * checking compute the same bytes. The RSA branch creates a fresh Signature for each check.
 */
package com.norvevo.jwt.impl.crypto;

import com.norvevo.jwt.SignatureAlgorithm;
import com.norvevo.jwt.SignatureException;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.SecretKey;

/**
 * HS*: recompute the HMAC and compare in constant time; RS*: verify with the RSA public key.
 * A key of the wrong type throws IllegalArgumentException.
 */
public class DefaultSignatureValidatorFactory implements SignatureValidatorFactory {

    public static final SignatureValidatorFactory INSTANCE = new DefaultSignatureValidatorFactory();

    @Override
    public SignatureValidator createSignatureValidator(final SignatureAlgorithm alg, final Key key) {
        if (alg == null || key == null) {
            throw new IllegalArgumentException("Signature algorithm and key are required");
        }
        if (alg.isHmac()) {
            final SecretKey secret = DefaultSignerFactory.requireKey(alg, key, SecretKey.class);
            // A signature of a different length, such as a truncated one, compares unequal.
            return (data, signature) -> MessageDigest.isEqual(DefaultSignerFactory.mac(alg, secret, data), signature);
        }
        final RSAPublicKey publicKey = DefaultSignerFactory.requireKey(alg, key, RSAPublicKey.class);
        return (data, signature) -> {
            // java.security.SignatureException is a subclass of GeneralSecurityException, so its
            // catch must come first for bad signature bytes to return false instead of throwing.
            try {
                // A new Signature per call, since Signature objects hold state and the lambda may
                // run on several threads.
                Signature sig = Signature.getInstance(alg.getJcaName());
                sig.initVerify(publicKey);
                sig.update(data);
                return sig.verify(signature);
            } catch (java.security.SignatureException e) {
                // malformed signature bytes
                return false;
            } catch (GeneralSecurityException e) {
                // Other failures, such as a missing algorithm provider, surface as this library's
                // unchecked SignatureException.
                throw new SignatureException("Unable to verify " + alg.getValue(), e);
            }
        };
    }
}
