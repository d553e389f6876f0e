/*
 * Collects claims through chained setters, then compact builds the token. It serialises a fresh
 * header and the claims with fastjson, Base64url-encodes both, and appends the signature from the
 * signer set by signWith. Every setter goes through claim, which turns Dates into whole seconds
 * and removes a claim when given null. The package-private constructor means instances are created
 * from inside com.norvevo.jwt.
 */
package com.norvevo.jwt;

import com.alibaba.fastjson.JSON;
import com.norvevo.jwt.impl.DefaultClaims;
import com.norvevo.jwt.impl.DefaultHeader;
import com.norvevo.jwt.impl.TextCodec;
import com.norvevo.jwt.impl.crypto.DefaultJwtSigner;
import com.norvevo.jwt.impl.crypto.JwtSigner;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.util.Date;
import java.util.Map;

/**
 * Builds a signed compact JWS: base64url(header).base64url(payload).base64url(signature).
 * Dates are written as NumericDate (seconds since the epoch); a null value removes the claim.
 */
public class JwtBuilder {

    private final Claims claims = new DefaultClaims();
    private SignatureAlgorithm algorithm;
    private JwtSigner signer;

    JwtBuilder() {
    }

    public JwtBuilder setId(String jti) {
        return claim("jti", jti);
    }

    public JwtBuilder setSubject(String sub) {
        return claim("sub", sub);
    }

    public JwtBuilder setAudience(String aud) {
        return claim("aud", aud);
    }

    public JwtBuilder setIssuer(String iss) {
        return claim("iss", iss);
    }

    public JwtBuilder setIssuedAt(Date iat) {
        return claim("iat", iat);
    }

    public JwtBuilder setExpiration(Date exp) {
        return claim("exp", exp);
    }

    public JwtBuilder addClaims(Map<String, Object> map) {
        if (map != null) {
            // Each entry goes through claim, so Date values are converted and null values remove
            // an existing claim of that name.
            for (Map.Entry<String, Object> e : map.entrySet()) {
                claim(e.getKey(), e.getValue());
            }
        }
        return this;
    }

    /** the key type must suit the algorithm (SecretKey for HS*, RSA private key for RS*) */
    public JwtBuilder signWith(SignatureAlgorithm alg, Key key) {
        this.signer = new DefaultJwtSigner(alg, key);
        // Calling signWith again replaces both the signer and the algorithm; the last call wins.
        this.algorithm = alg;
        return this;
    }

    public String compact() {
        // Without signWith the algorithm is null as well, so this check also keeps
        // algorithm.getValue() below from failing.
        if (signer == null) {
            throw new IllegalStateException("signWith(...) must be called before compact()");
        }
        DefaultHeader<?> header = new DefaultHeader<>();
        header.put("alg", algorithm.getValue());
        header.setType("JWT");
        byte[] payload = JSON.toJSONString(claims).getBytes(StandardCharsets.UTF_8);
        String unsigned = TextCodec.BASE64URL.encode(JSON.toJSONString(header)) + "."
                + TextCodec.BASE64URL.encode(payload);
        // The signature is computed over exactly the text header.payload, and that same text is
        // the first part of the token.
        return unsigned + "." + signer.sign(unsigned);
    }

    private JwtBuilder claim(String name, Object value) {
        if (value instanceof Date) {
            // Integer division drops the milliseconds; for example, 1500 ms becomes 1 and 999 ms
            // becomes 0.
            value = ((Date) value).getTime() / 1000L;
        }
        if (value == null) {
            claims.remove(name);
        } else {
            claims.put(name, value);
        }
        return this;
    }
}
