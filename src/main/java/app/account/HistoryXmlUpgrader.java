/*
 * Upgrade hook that moves saved history accounts from historyAccounts.xml into
 * historyAccounts1.xml, then deletes the old file and clears the stored account preferences. It
 * runs only for a real version increase.
 */
package app.account;

import android.content.Context;

import java.util.ArrayList;

public class HistoryXmlUpgrader implements UpgradeListener {
    private static final String TAG = "XmlFileGrade";

    @Override
    public void onUpgrade(Context context, int oldVersion, int newVersion) {
        HwIdLog.info(TAG, "Enter onUpgrade", true);
        // Equal versions are rejected too, so moving from 3 to 3 logs an error and migrates
        // nothing.
        if (oldVersion >= newVersion) {
            HwIdLog.error(TAG, "newVersion is less then oldVersion, onUpgrade error", true);
            return;
        }
        migrateHistory(context);
        HwIdLog.info(TAG, "Out onUpgrade", true);
    }

    // Moves the history accounts into the new file and removes the old one
    private void migrateHistory(Context context) {
        ArrayList<StringPair> historyAccounts = AccountXmlStore.readAccounts(context, "historyAccounts.xml");
        // An empty list skips the write, but the old file is still deleted and the preferences are
        // still cleared.
        if (!historyAccounts.isEmpty()) {
            AccountXmlStore.writeAccounts(context, "historyAccounts1.xml", historyAccounts);
        }
        AccountXmlStore.deleteFile(context, "historyAccounts.xml");
        AccountInfoPreferences.getInstance(context).clearAccountPrefs();
    }
}
