/*
 * Walks the XML in one pass and hands each name/value pair to apply, which looks up a setter
 * cached at construction and invokes it on the XMLAttributes instance given to the constructor. A
 * parser can be reused for several documents. Any parse, conversion or setter failure becomes an
 * IOException and stops the walk, but properties set before it keep their new values.
 */
package core;

import android.graphics.Color;
import android.util.Xml;

import com.dalvevo.android.XMLAttributes;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Applies the server's look XML to XMLAttributes. Every attribute (name="value") and every element
 * holding only text (&lt;name&gt;value&lt;/name&gt;) sets the XMLAttributes property of that name
 * through its setter set&lt;Name&gt;, names compared without case. Values are converted to the
 * setter's type: colors as "#RRGGBB"/"#AARRGGBB", numbers, and booleans as true/false or 1/0.
 * Names without a setter are skipped.
 */
public class XmlParser {

    private static final String TAG = "XmlParser";

    private final XMLAttributes attributes;
    /**
     * Keys are setter names without "set", lower-cased with Locale.US, so "setPressedColor"
     * becomes "pressedcolor" on any device locale. If two one-argument setters share a name, the
     * one getMethods lists last is kept.
     */
    private final Map<String, Method> setters = new HashMap<String, Method>();

    public XmlParser(XMLAttributes attributes) {
        this.attributes = attributes;
        for (Method m : XMLAttributes.class.getMethods()) {
            if (m.getName().startsWith("set") && m.getParameterTypes().length == 1) {
                setters.put(m.getName().substring(3).toLowerCase(Locale.US), m);
            }
        }
    }

    public void parse(InputStream in) throws IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            // Holds the innermost open tag until any end tag clears it. In <a><b>1</b>2</a> the
            // "1" sets b, while the "2" after </b> is ignored.
            String element = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    element = parser.getName();
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        apply(parser.getAttributeName(i), parser.getAttributeValue(i));
                    }
                } else if (event == XmlPullParser.TEXT && element != null && !parser.isWhitespace()) {
                    apply(element, parser.getText().trim());
                } else if (event == XmlPullParser.END_TAG) {
                    element = null;
                }
            }
        } catch (XmlPullParserException e) {
            // Wrapped so callers handle a single checked exception type.
            throw new IOException(e);
        }
    }

    private void apply(String name, String value) throws IOException {
        Method setter = setters.get(name.toLowerCase(Locale.US));
        if (setter == null) {
            Logger.d(TAG, "no property " + name);
            return;
        }
        Class<?> type = setter.getParameterTypes()[0];
        try {
            Object arg;
            if (type == int.class) {
                // "#80FF0000" goes through Color.parseColor and keeps alpha 0x80. An unknown color
                // or a non-number throws IllegalArgumentException (NumberFormatException is one),
                // which is reported at 336.
                arg = value.startsWith("#") ? Color.parseColor(value) : Integer.parseInt(value);
            } else if (type == float.class) {
                arg = Float.parseFloat(value);
            } else if (type == boolean.class || type == Boolean.class) {
                // "1", "true" or "TRUE" give true; "0", "yes" and anything else give false.
                arg = "1".equals(value) || Boolean.parseBoolean(value);
            } else if (type == String.class) {
                arg = value;
            } else {
                Logger.d(TAG, "property " + name + " cannot be set from text");
                return;
            }
            setter.invoke(attributes, arg);
        } catch (IllegalArgumentException e) {
            throw new IOException("bad value for " + name + ": " + value, e);
        } catch (IllegalAccessException e) {
            throw new IOException(e);
        } catch (InvocationTargetException e) {
            throw new IOException(e);
        }
    }
}
