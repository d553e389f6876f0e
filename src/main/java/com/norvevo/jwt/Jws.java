package com.norvevo.jwt;

/**
 * A parsed and verified JWS: header plus body.
 */
public class Jws<B> {

    private final Header<?> header;
    private final B body;

    public Jws(Header<?> header, B body) {
        this.header = header;
        this.body = body;
    }

    public Header<?> getHeader() {
        return header;
    }

    public B getBody() {
        return body;
    }
}
