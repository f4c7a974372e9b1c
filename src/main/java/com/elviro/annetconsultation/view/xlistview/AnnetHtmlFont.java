package com.elviro.annetconsultation.view.xlistview;

import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import org.xml.sax.XMLReader;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Locale;

/**
 * Html.fromHtml's handler for the chat's font tags, written as &lt;AnnetHtmlFont color='#RRGGBB'
 * size='14px'&gt; (Html itself ignores a font's size): the text inside gets that colour and size.
 */
public class AnnetHtmlFont implements Html.TagHandler {

    private static final String TAG = "annethtmlfont";

    private static final class Open {
        final int start;
        final String color;
        final String size;

        Open(int start, String color, String size) {
            this.start = start;
            this.color = color;
            this.size = size;
        }
    }

    private final Deque<Open> open = new ArrayDeque<>();

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (!TAG.equals(tag.toLowerCase(Locale.ROOT))) {
            return;
        }
        if (opening) {
            // the runs lie side by side, and the parser holds back the first run's end to the text's end:
            // a run still open ends where the next one begins
            if (!open.isEmpty()) {
                handleTag(false, tag, output, xmlReader);
            }
            open.push(new Open(output.length(), attribute(xmlReader, "color"), attribute(xmlReader, "size")));
            return;
        }
        if (open.isEmpty()) {
            return;
        }
        Open start = open.pop();
        int end = output.length();
        if (end <= start.start) {
            return;
        }
        if (start.color != null) {
            try {
                output.setSpan(new ForegroundColorSpan(Color.parseColor(start.color.trim())), start.start, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (IllegalArgumentException ignored) {
                // not a colour: the text keeps the view's colour
            }
        }
        if (start.size != null) {
            String digits = start.size.replaceAll("[^0-9]", "");
            if (!digits.isEmpty()) {
                output.setSpan(new AbsoluteSizeSpan(Integer.parseInt(digits), true), start.start, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /** The attribute of the element being opened, read from the HTML parser's current element. */
    private static String attribute(XMLReader reader, String name) {
        try {
            Field elementField = reader.getClass().getDeclaredField("theNewElement");
            elementField.setAccessible(true);
            Object element = elementField.get(reader);
            if (element == null) {
                return null;
            }
            Field attsField = element.getClass().getDeclaredField("theAtts");
            attsField.setAccessible(true);
            Object atts = attsField.get(element);
            Field dataField = atts.getClass().getDeclaredField("data");
            dataField.setAccessible(true);
            String[] data = (String[]) dataField.get(atts);
            Field lengthField = atts.getClass().getDeclaredField("length");
            lengthField.setAccessible(true);
            int length = (Integer) lengthField.get(atts);
            for (int i = 0; i < length; i++) {
                if (name.equalsIgnoreCase(data[i * 5 + 1])) {
                    return data[i * 5 + 4];
                }
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
        return null;
    }
}
