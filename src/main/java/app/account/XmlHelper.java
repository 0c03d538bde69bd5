/*
 * Factory helpers for XmlPull serializers and parsers, all fixed to UTF-8. writeTextTag writes a
 * tag with its text, with no namespace, and skips the write without error when the serializer, tag
 * or text is null. The serializer factories only set the output; the document start and end are
 * left to the caller.
 */
package app.account;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class XmlHelper {

    public static void writeTextTag(XmlSerializer serializer, String tag, String text) throws IllegalArgumentException, IllegalStateException, IOException {
        if (text != null && serializer != null && tag != null) {
            serializer.startTag(null, tag).text(text).endTag(null, tag);
        }

    }

    public static XmlSerializer newXmlSerializer(OutputStream stream) throws IllegalArgumentException, IllegalStateException, IOException {
        XmlSerializer serializer = Xml.newSerializer();
        serializer.setOutput(stream, "UTF-8");
        return serializer;
    }

    /**
     * Same setup as newXmlSerializer, but with a SafeXmlSerializer instance.
     */
    public static XmlSerializer newSafeXmlSerializer(OutputStream stream) throws IllegalArgumentException, IllegalStateException, IOException {
        XmlSerializer serializer = new SafeXmlSerializer();
        serializer.setOutput(stream, "UTF-8");
        return serializer;
    }

    /**
     * Parses the whole byte array as UTF-8; the caller then drives the parser's events.
     */
    public static XmlPullParser newPullParser(byte[] data) throws XmlPullParserException {
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(new ByteArrayInputStream(data), "UTF-8");
        return parser;
    }
}
