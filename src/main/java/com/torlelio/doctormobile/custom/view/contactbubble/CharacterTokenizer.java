/*
 * Splits the text of a MultiAutoCompleteTextView into tokens at any of a configurable set of
 * separator characters, a comma by default, and appends a separator once a completion is chosen.
 */
package com.torlelio.doctormobile.custom.view.contactbubble;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.MultiAutoCompleteTextView;

import java.util.ArrayList;

/**
 * 这个可以理解为一个切词器，正如一句话一样，然后我们要一条条切出来， 这里指可以设置分隔符，
 * */
public class CharacterTokenizer implements MultiAutoCompleteTextView.Tokenizer {

	ArrayList<Character> splitChar;

	CharacterTokenizer() {
		splitChar = new ArrayList<Character>(1);
		splitChar.add(',');
	}

	CharacterTokenizer(char[] chars) {
		splitChar = new ArrayList<Character>(chars.length);
		for (char c : chars)
			splitChar.add(c);
	}

	CharacterTokenizer(char c) {
		splitChar = new ArrayList<Character>(1);
		splitChar.add(c);
	}

	/**
	 * 从后向前遍历字符串,获取第一个出现splitChar的字符，再当前游标之前，返回该游标作为自动完成工具开始搜索的起点，
	 * 如果没有搜到，则返回0
	 * */
	@Override
	public int findTokenStart(CharSequence text, int cursor) {
		int i = cursor;

		// For "a, bo" with cursor 5, the walk stops at 2 just after the comma, and skipping the
		// space gives 3, so completion searches "bo".
		while (i > 0 && !splitChar.contains(text.charAt(i - 1))) {
			i--;
		}
		while (i < cursor && text.charAt(i) == ' ') {
			i++;
		}

		return i;
	}

	/**
	 * 从开始位置向后搜索，碰到splitChar的字符 就停止，返回给自动完成工具作为结束
	 * */
	@Override
	public int findTokenEnd(CharSequence text, int cursor) {
		int i = cursor;
		int len = text.length();

		while (i < len) {
			// For "ab,c" with cursor 0 this returns 2; with no separator ahead it returns the text
			// length.
			if (splitChar.contains(text.charAt(i))) {
				return i;
			} else {
				i++;
			}
		}

		return len;
	}

	@Override
	public CharSequence terminateToken(CharSequence text) {
		int i = text.length();

		while (i > 0 && text.charAt(i - 1) == ' ') {
			i--;
		}

		// Text that already ends in a separator, trailing spaces ignored, comes back unchanged, so
		// a second separator is never added.
		if (i > 0 && splitChar.contains(text.charAt(i - 1))) {
			return text;
		} else {
			/* Use the first separator, or the second one if the first is a space */
			String separator = (splitChar.size() > 1 && splitChar.get(0) == ' ' ? splitChar
					.get(1) : splitChar.get(0)) + " ";

			if (text instanceof Spanned) {
				// Spans on the input are copied to the new string, so "Tom" becomes "Tom, " with
				// its styling kept.
				SpannableString sp = new SpannableString(text + separator);
				TextUtils.copySpansFrom((Spanned) text, 0, text.length(),
						Object.class, sp, 0);
				return sp;
			} else {
				return text + separator;
			}
		}
	}
}
