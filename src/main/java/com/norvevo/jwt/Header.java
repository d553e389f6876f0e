package com.norvevo.jwt;

import java.util.Map;

/**
 * JWT 报头; setters return this header for chaining.
 */
public interface Header<T extends Header<T>> extends Map<String, Object> {

    String getType();

    T setType(String typ);

    String getContentType();

    T setContentType(String cty);

    String getCompressionAlgorithm();

    T setCompressionAlgorithm(String compressionAlgorithm);
}
