/*
 * Decorates a platform XmlSerializer, created per instance, forwarding every call but passing
 * character data through clean first. Text, attribute values, CDATA sections and comments are
 * filtered. Entity references, processing instructions, doctype text, ignorable whitespace and tag
 * and namespace names go through unchanged. Output, features and properties are set on this
 * wrapper before writing, as with the platform serializer.
 */
package app.account;

import android.util.Xml;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

import org.xmlpull.v1.XmlSerializer;

/**
 * An XmlSerializer (over the platform's) that drops characters XML 1.0 does not allow from text
 * and attribute values, so user input cannot break the document.
 */
public class SafeXmlSerializer implements XmlSerializer {
    private final XmlSerializer out = Xml.newSerializer();

    /**
     * Keeps tab, line feed, carriage return, U+0020 to U+D7FF, U+E000 to U+FFFD and any surrogate
     * char, and drops the rest. For example, "a", U+0001, "b" becomes "ab". Surrogates are kept so
     * characters beyond U+FFFF, stored as pairs, survive. A null text is returned as null.
     */
    static String clean(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == 0x9 || c == 0xA || c == 0xD || (c >= 0x20 && c <= 0xD7FF) || (c >= 0xE000 && c <= 0xFFFD)
                    || Character.isSurrogate(c)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    @Override
    public void setFeature(String name, boolean state) {
        out.setFeature(name, state);
    }

    @Override
    public boolean getFeature(String name) {
        return out.getFeature(name);
    }

    @Override
    public void setProperty(String name, Object value) {
        out.setProperty(name, value);
    }

    @Override
    public Object getProperty(String name) {
        return out.getProperty(name);
    }

    @Override
    public void setOutput(OutputStream os, String encoding) throws IOException {
        out.setOutput(os, encoding);
    }

    @Override
    public void setOutput(Writer writer) throws IOException {
        out.setOutput(writer);
    }

    @Override
    public void startDocument(String encoding, Boolean standalone) throws IOException {
        out.startDocument(encoding, standalone);
    }

    @Override
    public void endDocument() throws IOException {
        out.endDocument();
    }

    @Override
    public void setPrefix(String prefix, String namespace) throws IOException {
        out.setPrefix(prefix, namespace);
    }

    @Override
    public String getPrefix(String namespace, boolean generatePrefix) {
        return out.getPrefix(namespace, generatePrefix);
    }

    @Override
    public int getDepth() {
        return out.getDepth();
    }

    @Override
    public String getNamespace() {
        return out.getNamespace();
    }

    @Override
    public String getName() {
        return out.getName();
    }

    @Override
    public XmlSerializer startTag(String namespace, String name) throws IOException {
        out.startTag(namespace, name);
        // Returns this rather than the platform serializer's result, so chained calls keep going
        // through the filter.
        return this;
    }

    @Override
    public XmlSerializer attribute(String namespace, String name, String value) throws IOException {
        out.attribute(namespace, name, clean(value));
        return this;
    }

    @Override
    public XmlSerializer endTag(String namespace, String name) throws IOException {
        out.endTag(namespace, name);
        return this;
    }

    @Override
    public XmlSerializer text(String text) throws IOException {
        out.text(clean(text));
        return this;
    }

    @Override
    public XmlSerializer text(char[] buf, int start, int len) throws IOException {
        // Routed through text(String) so that buffer text is filtered too.
        return text(new String(buf, start, len));
    }

    @Override
    public void cdsect(String text) throws IOException {
        out.cdsect(clean(text));
    }

    @Override
    public void entityRef(String text) throws IOException {
        out.entityRef(text);
    }

    @Override
    public void processingInstruction(String text) throws IOException {
        out.processingInstruction(text);
    }

    @Override
    public void comment(String text) throws IOException {
        out.comment(clean(text));
    }

    @Override
    public void docdecl(String text) throws IOException {
        out.docdecl(text);
    }

    @Override
    public void ignorableWhitespace(String text) throws IOException {
        out.ignorableWhitespace(text);
    }

    @Override
    public void flush() throws IOException {
        out.flush();
    }
}
