package com.torlelio.doctormobile.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ReplacementSpan;

/**
 * Expressions (emoticons) travel in message text as codes such as "[微笑]". parse() draws each
 * known code as its emoji without changing the text, so offsets of other spans stay valid.
 */
public class ExpressionUtils {

    /**
     * {code, emoji}, in the order the expression panel shows them.
     */
    public static final String[][] EXPRESSIONS = {
            {"[微笑]", "\uD83D\uDE42"}, {"[大笑]", "\uD83D\uDE04"}, {"[呲牙]", "\uD83D\uDE01"},
            {"[可爱]", "\uD83D\uDE0A"}, {"[眨眼]", "\uD83D\uDE09"}, {"[色]", "\uD83D\uDE0D"},
            {"[亲亲]", "\uD83D\uDE18"}, {"[得意]", "\uD83D\uDE0E"}, {"[害羞]", "\uD83D\uDE33"},
            {"[调皮]", "\uD83D\uDE1B"}, {"[偷笑]", "\uD83D\uDE0F"}, {"[思考]", "\uD83E\uDD14"},
            {"[疑问]", "\u2753"}, {"[惊讶]", "\uD83D\uDE2E"}, {"[难过]", "\uD83D\uDE1E"},
            {"[流泪]", "\uD83D\uDE22"}, {"[大哭]", "\uD83D\uDE2D"}, {"[发怒]", "\uD83D\uDE20"},
            {"[尴尬]", "\uD83D\uDE05"}, {"[困]", "\uD83D\uDE2A"}, {"[生病]", "\uD83E\uDD12"},
            {"[强]", "\uD83D\uDC4D"}, {"[握手]", "\uD83E\uDD1D"}, {"[OK]", "\uD83D\uDC4C"},
            {"[抱拳]", "\uD83D\uDE4F"}, {"[玫瑰]", "\uD83C\uDF39"}, {"[爱心]", "\u2764"}
    };

    /**
     * The text with every known code shown as its emoji; the characters are unchanged. Null gives
     * "".
     */
    public static CharSequence parse(Context context, String text) {
        if (text == null) {
            return "";
        }
        SpannableString spannable = new SpannableString(text);
        int start = text.indexOf('[');
        while (start >= 0) {
            int end = text.indexOf(']', start);
            if (end < 0) {
                break;
            }
            String emoji = findEmoji(text.substring(start, end + 1));
            if (emoji != null) {
                spannable.setSpan(new EmojiSpan(emoji), start, end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = text.indexOf('[', end + 1);
            } else {
                start = text.indexOf('[', start + 1);
            }
        }
        return spannable;
    }

    /**
     * The emoji of a code, or null when the code is unknown.
     */
    public static String findEmoji(String code) {
        for (String[] expression : EXPRESSIONS) {
            if (expression[0].equals(code)) {
                return expression[1];
            }
        }
        return null;
    }

    /**
     * Draws an emoji in place of the code it covers.
     */
    private static class EmojiSpan extends ReplacementSpan {

        private final String emoji;

        EmojiSpan(String emoji) {
            this.emoji = emoji;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            if (fm != null) {
                paint.getFontMetricsInt(fm);
            }
            return Math.round(paint.measureText(emoji));
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            canvas.drawText(emoji, x, y, paint);
        }
    }
}
