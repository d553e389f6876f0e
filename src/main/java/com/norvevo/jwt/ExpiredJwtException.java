/*
 * Unchecked exception, carrying only a message, for tokens whose exp time has passed.
 */
package com.norvevo.jwt;

/**
 * 令牌已过期 (exp 早于当前时间)
 */
public class ExpiredJwtException extends RuntimeException {

    public ExpiredJwtException(String msg) {
        super(msg);
    }
}
