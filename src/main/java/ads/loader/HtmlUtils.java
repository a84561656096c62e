/*
 * Parses HTML into styled text, using a caller-supplied tag handler for extra tags.
 */
package ads.loader;

import android.text.Html;
import android.text.Spanned;

public class HtmlUtils {

    public static Spanned fromHtml(String source, Html.TagHandler tagHandler) {
        // A null source is parsed as empty text. Legacy mode separates block elements with blank
        // lines.
        return Html.fromHtml(source == null ? "" : source, Html.FROM_HTML_MODE_LEGACY, null, tagHandler);
    }

    public static Spanned parse(String source, Html.TagHandler tagHandler) {
        return fromHtml(source, tagHandler);
    }
}
