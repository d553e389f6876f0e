/*
 * Keeps JWT header parameters as entries of the inherited JwtMap, reading and writing the "typ",
 * "cty" and "zip" keys. Each setter returns this cast to T, so calls chain on the concrete header
 * type.
 */
package com.norvevo.jwt.impl;

import com.norvevo.jwt.Header;
import com.norvevo.jwt.lang.Strings;

import java.util.Map;

/**
 * 默认报头
 */
public class DefaultHeader<T extends Header<T>> extends JwtMap implements Header<T> {

    public DefaultHeader() {
        super();
    }

    public DefaultHeader(Map<String, Object> claimsMap) {
        super(claimsMap);
    }

    @Override
    public String getType() {
        return getString("typ");
    }

    @Override
    public T setType(String typ) {
        setValue("typ", typ);
        return (T) this;
    }

    @Override
    public String getContentType() {
        return getString("cty");
    }

    @Override
    public T setContentType(String cty) {
        setValue("cty", cty);
        return (T) this;
    }

    @Override
    public String getCompressionAlgorithm() {
        String alg = getString("zip");
        // Only when Strings.hasText rejects the "zip" value is "calg" read, so a header that
        // carries both reports "zip".
        if (!Strings.hasText(alg)) {
            //fall back to the legacy 'calg' header value
            alg = getString("calg");
        }
        return alg;
    }

    @Override
    public T setCompressionAlgorithm(String compressionAlgorithm) {
        // Only "zip" is written; an existing "calg" entry is left in the map unchanged.
        setValue("zip", compressionAlgorithm);
        return (T) this;
    }

}
