package com.norvevo.jwt.lang;

/**
 * 字符串小工具
 */
public final class Strings {

    private Strings() {
    }

    /**
     * true when the string is not null and holds at least one non-whitespace char.
     */
    public static boolean hasText(String str) {
        if (str == null) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return true;
            }
        }
        return false;
    }
}
