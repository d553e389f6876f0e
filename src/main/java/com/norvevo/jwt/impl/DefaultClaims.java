/*
 * Claims view over a JwtMap that reads "aud" as text and "exp" as a NumericDate, converting on
 * each call instead of caching a Date.
 */
package com.norvevo.jwt.impl;

import com.norvevo.jwt.Claims;

import java.util.Date;
import java.util.Map;

/**
 * 默认载荷
 */
public class DefaultClaims extends JwtMap implements Claims {

    public DefaultClaims() {
        super();
    }

    public DefaultClaims(Map<String, Object> claimsMap) {
        super(claimsMap);
    }

    @Override
    public String getAudience() {
        return getString("aud");
    }

    @Override
    public Date getExpiration() {
        Object v = get("exp");
        if (v == null) {
            return null;
        }
        try {
            // NumericDate: seconds since the epoch
            long seconds = v instanceof Number ? ((Number) v).longValue() : Long.parseLong(String.valueOf(v));
            // Example: exp 1700 becomes 1,700,000 ms. A string such as "1700" is accepted too, and
            // a fractional number is truncated by longValue.
            return new Date(seconds * 1000L);
        } catch (NumberFormatException e) {
            // Non-numeric text surfaces as IllegalArgumentException, the same type JwtParser uses
            // for malformed input.
            throw new IllegalArgumentException("Invalid 'exp' claim: " + v, e);
        }
    }
}
