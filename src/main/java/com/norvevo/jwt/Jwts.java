/*
 * Static entry point holding no state; each call returns a new builder or parser.
 */
package com.norvevo.jwt;

/**
 * 入口: Jwts.builder() / Jwts.parser().
 */
public final class Jwts {

    private Jwts() {
    }

    public static JwtBuilder builder() {
        return new JwtBuilder();
    }

    public static JwtParser parser() {
        return new JwtParser();
    }
}
