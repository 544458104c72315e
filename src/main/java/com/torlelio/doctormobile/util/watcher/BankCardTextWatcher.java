/*
 * Regroups a card number into blocks of four digits after every edit and puts the cursor back
 * after the same count of digits it followed before. The watcher replaces the whole text, which
 * fires afterTextChanged again, so a flag marks that nested call and it returns at once.
 */
package com.torlelio.doctormobile.util.watcher;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Shows a bank card number in groups of four digits: "6222020200112233" reads
 * "6222 0202 0011 2233". Readers strip the spaces again.
 */
public class BankCardTextWatcher implements TextWatcher {

    private EditText editText;
    /**
     * True only while this watcher replaces the text, so the nested afterTextChanged call leaves
     * it alone.
     */
    private boolean formatting = false;

    public BankCardTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) {
            return;
        }
        String text = s.toString();
        String digits = text.replace(" ", "");
        StringBuilder grouped = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && i % 4 == 0) {
                grouped.append(' ');
            }
            grouped.append(digits.charAt(i));
        }
        // Text that is already grouped is left untouched; without this check every edit would
        // replace the text and move the cursor.
        if (grouped.toString().equals(text)) {
            return;
        }
        // Keeps the cursor after the same number of digits as before.
        int cursor = editText.getSelectionEnd();
        // A negative selection end means no cursor, and the cursor is then put after the last
        // digit.
        int digitsBeforeCursor = cursor < 0 ? digits.length() : text.substring(0, Math.min(cursor, text.length())).replace(" ", "").length();
        formatting = true;
        s.replace(0, s.length(), grouped.toString());
        formatting = false;
        // Adds one space for each full block before the cursor: 5 digits give 5 + (4 / 4) = 6,
        // i.e. "1234 5|"; 4 digits give 4 + 0 = 4, so the cursor stays before the next space.
        int position = digitsBeforeCursor + (digitsBeforeCursor > 0 ? (digitsBeforeCursor - 1) / 4 : 0);
        editText.setSelection(Math.min(position, s.length()));
    }
}
