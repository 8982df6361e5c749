package ru.briberia.android.utils;

import android.text.Html;
import android.text.Spanned;

import androidx.annotation.StringRes;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.briberia.android.BribeRiaApp;

/**
 * HTML text for TextViews, and markdown links of notes turned into HTML links.
 */
public final class HTMLUtils {
    private static final Pattern MARKDOWN_LINK = Pattern.compile("\\[([^\\]]+)]\\(([^)\\s]+)\\)");

    private HTMLUtils() {
    }

    public static Spanned fromHtml(String html) {
        return Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY);
    }

    public static Spanned fromHtml(@StringRes int html) {
        return fromHtml(BribeRiaApp.app().getString(html));
    }

    /**
     * "[text](url)" becomes a link, line breaks stay line breaks; the rest is shown as written.
     */
    public static CharSequence parseMarkdownLinksToHTML(String markdown) {
        if (markdown == null) return "";
        String escaped = Html.escapeHtml(markdown);
        Matcher matcher = MARKDOWN_LINK.matcher(escaped);
        StringBuffer html = new StringBuffer();
        while (matcher.find()) {
            matcher.appendReplacement(html, Matcher.quoteReplacement(
                    "<a href=\"" + matcher.group(2) + "\">" + matcher.group(1) + "</a>"));
        }
        matcher.appendTail(html);
        return fromHtml(html.toString().replace("&#10;", "<br>"));
    }
}
