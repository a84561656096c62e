package ads.loader;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import java.util.List;

/** Styles given parts of a text: each item's text gets its size (px), colour and weight. */
public class TextSpanHelper {

    public static class SpanItem {
        public String text;
        public int textSize;
        public int color;
        public boolean bold;

        public SpanItem(String text, int textSize, int color, boolean bold) {
            this.text = text;
            this.textSize = textSize;
            this.color = color;
            this.bold = bold;
        }
    }

    /**
     * Items are looked up in order, each after the end of the one before; one not found there is
     * looked up from the start.
     */
    public static SpannableStringBuilder buildSpannable(Context context, String text, List<SpanItem> items) {
        SpannableStringBuilder spannable = new SpannableStringBuilder(text);
        int from = 0;
        for (SpanItem item : items) {
            if (item.text == null || item.text.isEmpty()) {
                continue;
            }
            int start = text.indexOf(item.text, from);
            if (start < 0) {
                start = text.indexOf(item.text);
            }
            if (start < 0) {
                continue;
            }
            int end = start + item.text.length();
            spannable.setSpan(new AbsoluteSizeSpan(item.textSize), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(item.color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (item.bold) {
                spannable.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            from = end;
        }
        return spannable;
    }

    /** Server text with html markup. */
    public static SpannableStringBuilder buildSpannable(String html) {
        return new SpannableStringBuilder(HtmlUtils.fromHtml(html, new HtmlTagHandler()));
    }
}
