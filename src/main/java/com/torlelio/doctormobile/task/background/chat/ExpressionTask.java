/*
 * Builds the expression grid once the views are bound, then edits the message box's Editable in
 * place. init walks EXPRESSIONS plus a trailing delete cell, starting a new row every COLUMNS
 * cells, and each cell's listener calls insertExpression or deleteBeforeCursor on etSendMessage's
 * current selection.
 */
package com.torlelio.doctormobile.task.background.chat;

import android.content.Context;
import android.text.Editable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.util.AppUtils;
import com.torlelio.doctormobile.util.ExpressionUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.ViewById;

/**
 * Fills the chat's expression panel (layoutExpression) with the expressions of ExpressionUtils,
 * COLUMNS a row, and a delete key. A tap puts the expression's code into the message box at the
 * cursor; delete removes the code or character before the cursor.
 */
@EBean
public class ExpressionTask {

    /**
     * Cells per row; 27 expressions plus delete make 28 cells, which fill exactly 4 rows.
     */
    private static final int COLUMNS = 7;
    /**
     * Row height, converted by dip2px: 44 dp at density 2.0 is 88 px.
     */
    private static final int CELL_HEIGHT_DP = 44;

    @RootContext
    protected Context context;

    @ViewById
    protected LinearLayout layoutExpression;

    @ViewById
    protected EditText etSendMessage;

    @AfterViews
    void init() {
        layoutExpression.setOrientation(LinearLayout.VERTICAL);
        layoutExpression.removeAllViews();
        // One more cell than expressions, for the delete key placed last.
        int cells = ExpressionUtils.EXPRESSIONS.length + 1;
        LinearLayout row = null;
        for (int i = 0; i < cells; i++) {
            if (i % COLUMNS == 0) {
                row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                layoutExpression.addView(row, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dip2px(context, CELL_HEIGHT_DP)));
            }
            TextView cell = new TextView(context);
            cell.setGravity(Gravity.CENTER);
            if (i < ExpressionUtils.EXPRESSIONS.length) {
                final String code = ExpressionUtils.EXPRESSIONS[i][0];
                cell.setText(ExpressionUtils.EXPRESSIONS[i][1]);
                cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                // Accessibility services get the code as the cell's description.
                cell.setContentDescription(code);
                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        insertExpression(code);
                    }
                });
            } else {
                cell.setText(R.string.text_expression_delete);
                cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteBeforeCursor();
                    }
                });
            }
            // Width 0 with weight 1 splits each row evenly among its cells.
            row.addView(cell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        // Keeps the last row's cells as wide as the others.
        for (int i = cells % COLUMNS; i > 0 && i < COLUMNS; i++) {
            // Runs only when the last row is partial: 10 cells leave 3 in it, so four empty views
            // fill places 3 to 6.
            row.addView(new View(context), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
    }

    protected void insertExpression(String code) {
        Editable text = etSendMessage.getText();
        // The selection is -1 when there is none; clamping to 0 then inserts at the start.
        int start = Math.max(etSendMessage.getSelectionStart(), 0);
        int end = Math.max(etSendMessage.getSelectionEnd(), 0);
        // min and max order a selection made backwards; the selected text is replaced by the code,
        // whose characters stay the same under the emoji span.
        text.replace(Math.min(start, end), Math.max(start, end), ExpressionUtils.parse(context, code));
    }

    protected void deleteBeforeCursor() {
        Editable text = etSendMessage.getText();
        // Only the selection start is used as the cursor; -1 or 0 leaves nothing to delete.
        int cursor = etSendMessage.getSelectionStart();
        if (cursor <= 0) {
            return;
        }
        String before = text.subSequence(0, cursor).toString();
        int start = cursor - 1;
        // A whole code goes at once: "…[微笑]" loses "[微笑]".
        if (before.endsWith("]")) {
            int open = before.lastIndexOf('[');
            // Unknown bracketed text such as "[x]" loses only its "]"; "ab[强]" with the cursor at
            // 5 deletes from 2.
            if (open >= 0 && ExpressionUtils.findEmoji(before.substring(open)) != null) {
                start = open;
            }
        }
        text.delete(start, cursor);
    }
}
