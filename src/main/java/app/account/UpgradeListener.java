/*
 * Callback contract taking a context plus the old and new version numbers.
 */
package app.account;

import android.content.Context;

public interface UpgradeListener {

    public void onUpgrade(Context context, int oldVersion, int newVersion);
}
