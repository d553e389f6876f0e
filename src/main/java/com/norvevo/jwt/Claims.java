package com.norvevo.jwt;

import java.util.Date;
import java.util.Map;

/**
 * JWT 载荷 (claims); dates are stored as seconds since the epoch.
 */
public interface Claims extends Map<String, Object> {

    /** "aud" */
    String getAudience();

    /** "exp" as a Date, or null when absent */
    Date getExpiration();
}
