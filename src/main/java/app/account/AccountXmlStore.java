/*
 * Reads and writes lists of name/value pairs as small XML files in the app's private file area.
 * readAccounts and writeAccounts mirror each other: a pair's first string becomes the name
 * attribute and its second the value attribute, and a null side is left out when writing and comes
 * back as null when reading. Each file is written whole, so callers change a list by reading it,
 * editing it and writing it back.
 */
package app.account;

import android.content.Context;
import android.util.Xml;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Account history files in the app's files: {@code <accounts><account name=".." value=".."/>...}.
 */
public final class AccountXmlStore {
    private static final String TAG = "AccountXmlStore";

    private AccountXmlStore() {
    }

    /** The stored pairs; an empty list when the file is missing or unreadable. */
    public static ArrayList<StringPair> readAccounts(Context context, String fileName) {
        ArrayList<StringPair> accounts = new ArrayList<>();
        if (!context.getFileStreamPath(fileName).exists()) {
            return accounts;
        }
        try (FileInputStream in = context.openFileInput(fileName)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            // Only start tags named account count; other elements and text are skipped. A parse
            // error ends the loop but keeps the pairs read before it, so a damaged file can return
            // a partial list.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "account".equals(parser.getName())) {
                    accounts.add(new StringPair(parser.getAttributeValue(null, "name"),
                        parser.getAttributeValue(null, "value")));
                }
            }
        } catch (IOException | XmlPullParserException e) {
            HwIdLog.error(TAG, "readAccounts failed", true);
        }
        return accounts;
    }

    public static boolean writeAccounts(Context context, String fileName, ArrayList<StringPair> accounts) {
        // MODE_PRIVATE replaces any existing content. If writing fails after the file is opened,
        // false is returned and the file may hold only part of the list.
        try (FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            XmlSerializer serializer = XmlHelper.newXmlSerializer(out);
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, "accounts");
            for (StringPair pair : accounts) {
                serializer.startTag(null, "account");
                if (pair.getFirst() != null) {
                    serializer.attribute(null, "name", pair.getFirst());
                }
                if (pair.getSecond() != null) {
                    serializer.attribute(null, "value", pair.getSecond());
                }
                serializer.endTag(null, "account");
            }
            serializer.endTag(null, "accounts");
            serializer.endDocument();
            return true;
        } catch (IOException e) {
            HwIdLog.error(TAG, "writeAccounts failed", true);
            return false;
        }
    }

    /**
     * True only when a file was actually deleted; a missing file gives false.
     */
    public static boolean deleteFile(Context context, String fileName) {
        return context.deleteFile(fileName);
    }
}
