/*
 * Keeps the reply as a string so each caller can parse it from the start on its own parser. A
 * failure in setInput is rethrown unchecked as IllegalStateException; errors in the XML itself
 * surface later from the parser's next().
 */
package com.ralbemex.data;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.StringReader;

/** An XML reply; each getParser() call gives a new parser at the start of the document. */
public class XmlHelperData {

    private final String xml;

    public XmlHelperData(String xml) {
        this.xml = xml;
    }

    public XmlPullParser getParser() {
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(new StringReader(xml));
        } catch (XmlPullParserException e) {
            throw new IllegalStateException(e);
        }
        return parser;
    }
}
