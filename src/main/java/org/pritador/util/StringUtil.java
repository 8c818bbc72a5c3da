package org.pritador.util;

import java.util.StringTokenizer;

/**
 * String utilities.
 */
public class StringUtil {

    private StringUtil() {
    }

    /**
     * Returns the n-th whitespace-separated token of a line, counting from 1.
     *
     * @param line the line
     * @param n the token number
     * @return the token
     */
    public static String getToken(String line, int n) {
        StringTokenizer st = new StringTokenizer(line);
        String token = null;
        // An n of 0 or less returns null. An n past the last token throws NoSuchElementException.
        for (int i = 0; i < n; i++) {
            token = st.nextToken();
        }
        return token;
    }
}
