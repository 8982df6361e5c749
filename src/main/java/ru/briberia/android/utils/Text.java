package ru.briberia.android.utils;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;

/**
 * A piece of styled text: each call spans the whole text and returns the same object, e.g.
 * new Text("name").medium().color(c). Usable wherever a CharSequence is expected.
 */
public class Text extends SpannableString {

    /**
     * Lets taps reach the clickable spans of a TextView's text.
     */
    public static class ClickableMovementMethod extends LinkMovementMethod {
        private static ClickableMovementMethod instance;

        public static ClickableMovementMethod getInstance() {
            if (instance == null) instance = new ClickableMovementMethod();
            return instance;
        }
    }

    public interface OnSpanClickListener {
        void onClick(String url, Object tag, View view);
    }

    public Text(CharSequence source) {
        super(source == null ? "" : source);
    }

    public Text color(int color) {
        setSpan(new ForegroundColorSpan(color), 0, length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public Text medium() {
        return style(Typeface.BOLD);
    }

    public Text regular() {
        return style(Typeface.NORMAL);
    }

    public Text italic() {
        return style(Typeface.ITALIC);
    }

    private Text style(int style) {
        setSpan(new StyleSpan(style), 0, length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public Text clickable(String url, OnSpanClickListener listener) {
        return clickable(url, listener, true);
    }

    /**
     * The listener gets the url and the text itself as its tag. The view needs a
     * LinkMovementMethod for taps to reach it.
     */
    public Text clickable(String url, OnSpanClickListener listener, boolean underline) {
        setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                listener.onClick(url, Text.this, widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(underline);
            }
        }, 0, length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }
}
