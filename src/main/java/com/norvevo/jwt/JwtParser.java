/*
 * Turns a compact JWS string into a verified header and claims pair. parseClaimsJws reads the key
 * stored by setSigningKey, so the setter must run first, and the same instance reuses that key for
 * every later parse. The header has to be decoded before the signature check because its "alg"
 * picks the algorithm. The payload is only decoded, decompressed and read once the signature has
 * passed. toMap turns each decoded JSON part into an ordered map for DefaultHeader and
 * DefaultClaims.
 */
package com.norvevo.jwt;

import com.alibaba.fastjson.JSON;
import com.norvevo.jwt.impl.DefaultClaims;
import com.norvevo.jwt.impl.DefaultHeader;
import com.norvevo.jwt.impl.TextCodec;
import com.norvevo.jwt.impl.crypto.DefaultJwtSignatureValidator;
import com.norvevo.jwt.lang.Strings;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parses and verifies a compact JWS. Order: split, header, signature, payload, then "exp".
 * Malformed input throws IllegalArgumentException, a bad signature SignatureException, an expired
 * token ExpiredJwtException.
 */
public class JwtParser {

    private Key key;

    /**
     * Package-private; Jwts.parser() creates instances.
     */
    JwtParser() {
    }

    /** SecretKey for HS*, RSA public key for RS* */
    public JwtParser setSigningKey(Key key) {
        // Returns this so the call chains straight into parseClaimsJws.
        this.key = key;
        return this;
    }

    public Jws<Claims> parseClaimsJws(String jwt) {
        if (key == null) {
            throw new IllegalStateException("setSigningKey(...) must be called first");
        }
        if (!Strings.hasText(jwt)) {
            throw new IllegalArgumentException("JWT string is empty");
        }
        // The -1 limit keeps trailing empty strings, so "a.b." splits into three parts with an
        // empty signature and is rejected below rather than becoming two parts.
        String[] parts = jwt.trim().split("\\.", -1);
        if (parts.length != 3 || parts[0].isEmpty() || parts[1].isEmpty() || parts[2].isEmpty()) {
            throw new IllegalArgumentException("JWT must have exactly 3 non-empty parts");
        }

        DefaultHeader<?> header = new DefaultHeader<>(toMap(TextCodec.BASE64URL.decode(parts[0])));
        Object alg = header.get("alg");
        // A missing or non-string "alg" is passed as null; forName matches no constant for null
        // and throws SignatureException.
        SignatureAlgorithm algorithm = SignatureAlgorithm.forName(alg instanceof String ? (String) alg : null);

        // The signature covers the first two segments exactly as received, not a re-encoding of
        // the decoded JSON.
        if (!new DefaultJwtSignatureValidator(algorithm, key).isValid(parts[0] + "." + parts[1], parts[2])) {
            throw new SignatureException("JWT signature does not match; the token must not be trusted");
        }

        byte[] payload = TextCodec.BASE64URL.decode(parts[1]);
        String zip = header.getCompressionAlgorithm();
        if (Strings.hasText(zip)) {
            payload = CompressionCodecs.forName(zip).decompress(payload);
        }
        Claims claims = new DefaultClaims(toMap(payload));

        Date exp = claims.getExpiration();
        // The check uses >=, so a token is refused from the exact millisecond of exp onward; exp
        // 1000 seconds expires at 1,000,000 ms.
        if (exp != null && System.currentTimeMillis() >= exp.getTime()) {
            throw new ExpiredJwtException("JWT expired at " + exp);
        }
        return new Jws<Claims>(header, claims);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> toMap(byte[] json) {
        Object map;
        // Any runtime failure from fastjson is wrapped, so callers see IllegalArgumentException
        // for a bad part.
        try {
            map = JSON.parseObject(new String(json, StandardCharsets.UTF_8), LinkedHashMap.class);
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("JWT part is not valid JSON", e);
        }
        // A null parse result is refused, so callers never receive a null map.
        if (map == null) {
            throw new IllegalArgumentException("JWT part is not a JSON object");
        }
        return (Map<String, Object>) map;
    }
}
