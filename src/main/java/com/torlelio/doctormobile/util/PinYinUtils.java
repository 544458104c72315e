/*
 * Turns text into a lowercase romanization and its initials using Unidecode.
 */
package com.torlelio.doctormobile.util;

import me.xuender.unidecode.Unidecode;

public class PinYinUtils {

    public static String[] convertPinYin(String str) {
        // Null or whitespace-only input returns null rather than an array, so callers must check.
        if (str == null || "".equals(str.trim())) {
            return null;
        }
        String ul = Unidecode.decode(str);
        // Parts are split on single spaces; e.g. if decoding yields "Zhang San", the result is
        // {"zhangsan", "zs"}.
        String[] pys = ul.toLowerCase().split(" ");
        StringBuilder pySb = new StringBuilder();
        StringBuilder abbrPySb = new StringBuilder();
        for (int i = 0; i < pys.length; i++) {
            // consecutive spaces leave empty parts without a first letter
            if (pys[i].isEmpty()) {
                continue;
            }
            pySb.append(pys[i]);
            abbrPySb.append(pys[i].substring(0, 1));
        }
        return new String[]{pySb.toString(), abbrPySb.toString()};
    }

}
