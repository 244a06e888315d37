/*
 * Html.fromHtml calls handleTag for tags it does not know. ul and ol only force a line break, so
 * ordered lists get bullets too, not numbers. Each li opening drops a zero-width mark at the
 * current end; its closing tag turns the text from that mark to the end into a BulletSpan
 * paragraph.
 */
package com.pelnerel.elearning.util;

import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.BulletSpan;

import org.xml.sax.XMLReader;

/**
 * Lets the pre-API-24 Html.fromHtml show <ul>/<li> lists: each item is put on its own line and
 * marked with a BulletSpan.
 */
public class LiTagHandler implements Html.TagHandler {

    /** Marks where the open <li> started until its closing tag is seen. */
    private static class ItemStart {
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (tag.equalsIgnoreCase("ul") || tag.equalsIgnoreCase("ol")) {
            newLine(output);
        } else if (tag.equalsIgnoreCase("li")) {
            newLine(output);
            if (opening) {
                // A zero-length SPAN_MARK_MARK span stays at its offset while text is appended
                // after it, so it keeps the item's start.
                output.setSpan(new ItemStart(), output.length(), output.length(), Spanned.SPAN_MARK_MARK);
            } else {
                ItemStart[] marks = output.getSpans(0, output.length(), ItemStart.class);
                if (marks.length > 0) {
                    // The last mark found is taken as the item being closed, and it is removed so
                    // it cannot be reused.
                    ItemStart mark = marks[marks.length - 1];
                    int start = output.getSpanStart(mark);
                    output.removeSpan(mark);
                    // An item with no text gets no bullet.
                    if (start < output.length()) {
                        output.setSpan(new BulletSpan(), start, output.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }
    }

    private static void newLine(Editable output) {
        // Adds a break only after existing text that does not already end in one, so nested tags
        // add no blank lines and nothing is added at the start.
        if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
            output.append('\n');
        }
    }
}
