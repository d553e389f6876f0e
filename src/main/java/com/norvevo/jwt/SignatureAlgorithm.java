package com.norvevo.jwt;

/**
 * 支持的签名算法: JWS "alg" value plus the JCA algorithm name.
 */
public enum SignatureAlgorithm {

    HS256("HS256", "HmacSHA256"),
    RS256("RS256", "SHA256withRSA");

    private final String value;
    private final String jcaName;

    SignatureAlgorithm(String value, String jcaName) {
        this.value = value;
        this.jcaName = jcaName;
    }

    /** the JWS "alg" header value */
    public String getValue() {
        return value;
    }

    public String getJcaName() {
        return jcaName;
    }

    public boolean isHmac() {
        return value.startsWith("HS");
    }

    /**
     * Looks up an "alg" header value (exact match); unknown values, "none" included, are refused.
     */
    public static SignatureAlgorithm forName(String value) {
        for (SignatureAlgorithm alg : values()) {
            if (alg.value.equals(value)) {
                return alg;
            }
        }
        throw new SignatureException("Unsupported signature algorithm: " + value);
    }
}
