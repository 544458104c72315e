/*
 * Builds a short preview string for a chat message from its body and numeric type.
 */
package com.torlelio.doctormobile.util;

public class DisplayUtils {

    public static String convertChatMessage(String body, int type) {
        switch (type){
            case 0:
            case 1:
                // 文字 / 字符串
                if (body.length() > 13){
                    // Text types 0 and 1 keep the first 13 characters plus "...", e.g. a
                    // 20-character body becomes 13 characters and "..."; body must be non-null for
                    // these types, while other unknown types return it unchanged.
                    return body.substring(0,13) + "...";
                }else {
                    return body;
                }
            case 2:
                // 图片
                return "[图片]";
            case 3:
                // 语音
                return "[语音]";
        }
        return body;
    }

}
