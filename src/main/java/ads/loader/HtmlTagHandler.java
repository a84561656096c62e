/*
 * Html.fromHtml calls handleTag for tags it does not know. This handler records where a mark tag
 * opens and styles the text between that point and the closing tag.
 */
package ads.loader;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import org.xml.sax.XMLReader;

/**
 * Adds the tag Android's Html does not know: text in &lt;mark&gt; is shown bold in the app's
 * highlight colour.
 */
public class HtmlTagHandler implements Html.TagHandler {

    private int start;

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (!"mark".equalsIgnoreCase(tag)) {
            return;
        }
        if (opening) {
            // The output length at this point is where the marked text begins.
            start = output.length();
        } else if (start < output.length()) {
            // Both spans cover start to the current end and are exclusive at each edge, so text
            // appended after the closing tag is not styled.
            output.setSpan(new ForegroundColorSpan(Color.parseColor("#F8542F")), start, output.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            output.setSpan(new StyleSpan(Typeface.BOLD), start, output.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
