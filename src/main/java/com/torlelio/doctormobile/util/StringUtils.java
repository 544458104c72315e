package com.torlelio.doctormobile.util;

import java.util.Arrays;
import java.util.List;

public class StringUtils {

    /**
     * Upper-cases the first letter: "name" gives "Name". Empty text is returned unchanged.
     */
    public static String capitalize(String text) {
        if (text == null || text.length() == 0) {
            return text;
        }
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    /**
     * join(",", ["a", "b"]) gives "a,b"; an empty list gives "".
     */
    public static String join(String separator, List<String> items) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            if (i > 0) {
                builder.append(separator);
            }
            builder.append(items.get(i));
        }
        return builder.toString();
    }

    public static String join(String separator, String[] items) {
        return join(separator, Arrays.asList(items));
    }
}
