package com.torlelio.doctormobile.custom.view.contactbubble;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ReplacementSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Text field that shows picked objects as tokens: each object becomes the view returned by
 * getViewForObject, drawn in place of its text and followed by a space. An object comes from
 * addObject, from a suggestion of the adapter, or (on Enter / Done with no suggestion) from
 * defaultObject(typedText). Tokens are separated by "," in the text.
 *
 * With TokenClickStyle.Delete a tap on a token of the focused field removes it. However a token
 * leaves (tap, or deleting its text), OnItemDeleteListener gets its index among the tokens;
 * clear() removes all of them without reporting.
 */
public abstract class TokenCompleteTextView<T> extends MultiAutoCompleteTextView {

    public enum TokenClickStyle {
        None, Delete
    }

    public interface OnItemDeleteListener {
        /**
         * @param position index of the removed token, counted before the removal
         */
        void delete(int position);
    }

    private CharacterTokenizer tokenizer = new CharacterTokenizer(new char[]{',', ';'});
    private TokenClickStyle tokenClickStyle = TokenClickStyle.None;
    private OnItemDeleteListener onItemDeleteListener;
    /** Object of the suggestion being turned into a token by replaceText. */
    private T selectedObject;
    /** True while clear() runs, so the removed tokens are not reported. */
    private boolean clearing = false;
    /** Indexes of the tokens that the pending text change removes. */
    private List<Integer> removedTokens = new ArrayList<Integer>();

    public TokenCompleteTextView(Context context) {
        super(context);
        init();
    }

    public TokenCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TokenCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setTokenizer(tokenizer);
        setThreshold(1);
        addTextChangedListener(new TokenRemovalWatcher());
    }

    /**
     * The view drawn for object as its token.
     */
    protected abstract View getViewForObject(T object);

    /**
     * The object for text typed without picking a suggestion.
     */
    protected abstract T defaultObject(String completionText);

    public void setTokenClickStyle(TokenClickStyle tokenClickStyle) {
        this.tokenClickStyle = tokenClickStyle;
    }

    public void setOnItemDeleteListener(OnItemDeleteListener onItemDeleteListener) {
        this.onItemDeleteListener = onItemDeleteListener;
    }

    /**
     * Appends a token for object at the end of the text.
     */
    public void addObject(T object) {
        Editable text = getText();
        text.append(buildToken(object));
        setSelection(text.length());
    }

    /**
     * Removes every token and the rest of the text. No deletion is reported.
     */
    public void clear() {
        clearing = true;
        getText().clear();
        clearing = false;
    }

    /**
     * The token text "," covered by the span, then a space, as CharacterTokenizer terminates it.
     */
    private CharSequence buildToken(T object) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(",");
        ssb.setSpan(new TokenSpan(getViewForObject(object)), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(' ');
        return ssb;
    }

    private List<TokenSpan> sortedTokens(final Spanned text) {
        TokenSpan[] spans = text.getSpans(0, text.length(), TokenSpan.class);
        Arrays.sort(spans, new Comparator<TokenSpan>() {
            @Override
            public int compare(TokenSpan a, TokenSpan b) {
                return text.getSpanStart(a) - text.getSpanStart(b);
            }
        });
        return Arrays.asList(spans);
    }

    /**
     * Keeps the picked object for replaceText, which inserts its token; the text itself is not
     * used.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected CharSequence convertSelectionToString(Object selectedItem) {
        selectedObject = (T) selectedItem;
        return "";
    }

    /**
     * Replaces the text being typed with a token for the picked suggestion.
     */
    @Override
    protected void replaceText(CharSequence text) {
        clearComposingText();
        Editable editable = getText();
        int end = getSelectionEnd();
        int start = tokenizer.findTokenStart(editable, end);
        editable.replace(start, end, buildToken(selectedObject));
    }

    /**
     * With no suggestion chosen, the typed text becomes a token: the first suggestion if there is
     * one, else defaultObject(text).
     */
    @Override
    public void performCompletion() {
        if (getListSelection() == ListView.INVALID_POSITION && enoughToFilter()) {
            Object object = getAdapter() != null && getAdapter().getCount() > 0
                    ? getAdapter().getItem(0) : defaultObject(currentCompletionText());
            replaceText(convertSelectionToString(object));
            dismissDropDown();
        } else {
            super.performCompletion();
        }
    }

    private String currentCompletionText() {
        Editable editable = getText();
        int end = getSelectionEnd();
        int start = tokenizer.findTokenStart(editable, end);
        return editable.subSequence(start, end).toString();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Enter turns the typed text into a token instead of starting a new line.
        if (keyCode == KeyEvent.KEYCODE_ENTER && !isPopupShowing() && enoughToFilter()) {
            performCompletion();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onEditorAction(int actionCode) {
        if (actionCode == EditorInfo.IME_ACTION_DONE && enoughToFilter()) {
            performCompletion();
        }
        super.onEditorAction(actionCode);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The first tap focuses the field; once focused, a tap on a token removes it.
        if (tokenClickStyle == TokenClickStyle.Delete && isFocused()
                && event.getAction() == MotionEvent.ACTION_UP && getLayout() != null) {
            int offset = getOffsetForPosition(event.getX(), event.getY());
            Editable text = getText();
            for (TokenSpan span : text.getSpans(offset, offset, TokenSpan.class)) {
                int start = text.getSpanStart(span);
                int end = text.getSpanEnd(span);
                // The space after the token goes with it.
                if (end < text.length() && text.charAt(end) == ' ') {
                    end++;
                }
                text.delete(start, end);
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Reports the tokens whose text a change removes, highest index first, so a listener that
     * removes them from a parallel list by index stays in step.
     */
    private class TokenRemovalWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            removedTokens.clear();
            if (clearing || count == 0 || !(s instanceof Spanned)) {
                return;
            }
            List<TokenSpan> tokens = sortedTokens((Spanned) s);
            Spanned text = (Spanned) s;
            for (int i = tokens.size() - 1; i >= 0; i--) {
                TokenSpan span = tokens.get(i);
                // The token text is one character, so any overlap removes the whole token.
                if (text.getSpanStart(span) < start + count && text.getSpanEnd(span) > start) {
                    removedTokens.add(i);
                }
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The emptied spans are already gone: the editable drops empty exclusive spans.
            List<Integer> removed = new ArrayList<Integer>(removedTokens);
            removedTokens.clear();
            if (onItemDeleteListener != null) {
                for (int index : removed) {
                    onItemDeleteListener.delete(index);
                }
            }
        }
    }

    /**
     * Draws the token's view in place of the token text, vertically centred on the line.
     */
    private class TokenSpan extends ReplacementSpan {

        private final View view;

        TokenSpan(View view) {
            this.view = view;
        }

        private void prepareView() {
            int maxWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            // Before the first layout the field has no width yet; the screen width bounds it.
            if (maxWidth <= 0) {
                maxWidth = getResources().getDisplayMetrics().widthPixels;
            }
            view.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            prepareView();
            if (fm != null) {
                // The line grows to the token's height, split evenly above and below the text.
                int need = view.getMeasuredHeight() - (fm.descent - fm.ascent);
                if (need > 0) {
                    int ascent = need / 2;
                    int descent = need - ascent;
                    fm.ascent -= ascent;
                    fm.top -= ascent;
                    fm.descent += descent;
                    fm.bottom += descent;
                }
            }
            return view.getMeasuredWidth();
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                         int bottom, Paint paint) {
            canvas.save();
            canvas.translate(x, top + (bottom - top - view.getMeasuredHeight()) / 2);
            view.draw(canvas);
            canvas.restore();
        }
    }
}
