package com.norvevo.jwt;

/**
 * 支持的签名算法: JWS "alg" value plus the JCA algorithm name.
 */
public enum SignatureAlgorithm {

    HS256("HS256", "HmacSHA256"),
    HS384("HS384", "HmacSHA384"),
    HS512("HS512", "HmacSHA512"),
    RS256("RS256", "SHA256withRSA"),
    RS384("RS384", "SHA384withRSA"),
    RS512("RS512", "SHA512withRSA");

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
