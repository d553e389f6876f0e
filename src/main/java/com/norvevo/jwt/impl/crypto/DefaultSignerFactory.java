/*
 * Builds Signer lambdas for the two algorithm families, checking the key type once up front and
 * doing the cryptographic work on each sign call. The package-level helpers mac and requireKey are
 * also used by DefaultSignatureValidatorFactory, so a change to either one affects both signing
 * and checking.
 */
package com.norvevo.jwt.impl.crypto;

import com.norvevo.jwt.SignatureAlgorithm;
import com.norvevo.jwt.SignatureException;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;

import javax.crypto.Mac;
import javax.crypto.SecretKey;

/**
 * HS* signs with a SecretKey (HMAC); RS* signs with an RSA private key.
 */
public class DefaultSignerFactory implements SignerFactory {

    public static final SignerFactory INSTANCE = new DefaultSignerFactory();

    @Override
    public Signer createSigner(final SignatureAlgorithm alg, final Key key) {
        if (alg == null || key == null) {
            throw new IllegalArgumentException("Signature algorithm and key are required");
        }
        if (alg.isHmac()) {
            final SecretKey secret = requireKey(alg, key, SecretKey.class);
            // The lambda captures the checked SecretKey; each call computes a fresh HMAC through
            // mac.
            return data -> mac(alg, secret, data);
        }
        final RSAPrivateKey privateKey = requireKey(alg, key, RSAPrivateKey.class);
        return data -> {
            try {
                // A fresh Signature per call keeps concurrent sign calls from sharing state.
                Signature sig = Signature.getInstance(alg.getJcaName());
                sig.initSign(privateKey);
                sig.update(data);
                return sig.sign();
            } catch (GeneralSecurityException e) {
                throw new SignatureException("Unable to sign with " + alg.getValue(), e);
            }
        };
    }

    /** HMAC of data; a new Mac per call (Mac is not thread-safe) */
    static byte[] mac(SignatureAlgorithm alg, SecretKey key, byte[] data) {
        try {
            // Failures from getInstance or init, for example a key the provider refuses, become
            // SignatureException.
            Mac mac = Mac.getInstance(alg.getJcaName());
            mac.init(key);
            return mac.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new SignatureException("Unable to compute " + alg.getValue(), e);
        }
    }

    /** 校验密钥类型 */
    static <K> K requireKey(SignatureAlgorithm alg, Key key, Class<K> type) {
        // A null key would make isInstance false and key.getClass() throw NullPointerException;
        // both callers refuse null before getting here.
        if (!type.isInstance(key)) {
            // Example: an RSA public key passed for HS256 gives "HS256 requires a SecretKey, got "
            // followed by the key's class name.
            throw new IllegalArgumentException(alg.getValue() + " requires a " + type.getSimpleName()
                    + ", got " + key.getClass().getName());
        }
        // cast returns the same object typed as K, so callers get the key without an unchecked
        // cast.
        return type.cast(key);
    }
}
