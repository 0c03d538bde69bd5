/*
 * Runs the account module's startup in a fixed order: version check and migrations first, then the
 * in-memory account cache is loaded, then the login-success receiver is registered. The version
 * state lives in the hwid_app_version preferences, which only upgradeIfNeeded reads and writes.
 * Instances share nothing except those preferences and the singletons they call.
 */
package app.account;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.huawei.hwid.OnLoginSuccessBroadcastReceiver;

/**
 * Start of the account module: runs the upgrade migrations when the app is newer than the data it
 * left, and loads the signed-in account. {@link #onAccountChanged()} runs after each account add or
 * removal.
 */
public final class HwIdAppInitializer {
    private static final String TAG = "HwIdAppInitializer";
    private static final String KEY_VERSION = "app_version_code";

    private final Context context;

    private HwIdAppInitializer(Context context) {
        // Only the application context is kept, so any context can be passed without the
        // initializer holding on to it.
        this.context = context.getApplicationContext();
    }

    /** The initializer holds nothing but the application context, so each call makes one. */
    public static HwIdAppInitializer getInstance(Context context) {
        return new HwIdAppInitializer(context);
    }

    public void start() {
        HwIdLog.info(TAG, "start", true);
        // The account cache is created only after any migrations have run.
        upgradeIfNeeded();
        AccountMemCache.getInstance(context);
        // A QR login announces the new account with the local broadcast innerLoginSuccess.
        LocalBroadcastSender.getInstance(context).unregisterReceiver(OnLoginSuccessBroadcastReceiver.getInstance());
        LocalBroadcastSender.getInstance(context).registerReceiver(OnLoginSuccessBroadcastReceiver.getInstance(),
                new IntentFilter("com.huawei.hwid.innerLoginSuccess"));
    }

    /**
     * Runs the migrations once per newer app version. Data left by a version that recorded none
     * counts as version 0.
     */
    private void upgradeIfNeeded() {
        SharedPreferences prefs = context.getSharedPreferences("hwid_app_version", Context.MODE_PRIVATE);
        int newVersion = DeviceUtils.getVersionCode(context);
        int oldVersion = prefs.getInt(KEY_VERSION, 0);
        // Example: a stored 0, from a first install or a version that recorded nothing, and a
        // current 120 run DbUpgradeHelper and then HistoryXmlUpgrader, each with (0, 120). A
        // stored 120 runs nothing.
        if (oldVersion < newVersion) {
            UpgradeListener[] listeners = {new DbUpgradeHelper(), new HistoryXmlUpgrader()};
            for (UpgradeListener listener : listeners) {
                listener.onUpgrade(context, oldVersion, newVersion);
            }
        }
        // Any difference is written, including a downgrade, which records the lower version
        // without running migrations; a later upgrade then migrates from that lower number.
        // commit() writes synchronously before start continues.
        if (oldVersion != newVersion) {
            prefs.edit().putInt(KEY_VERSION, newVersion).commit();
        }
    }

    /** The stored account changed: drop the cached account and country and tell the observers. */
    public void onAccountChanged() {
        // The account and country caches are dropped before observers receive event 1003, so the
        // observers run after the old values are gone.
        AccountMemCache.releaseInstance();
        AccountCountryCache.reset();
        NotifierManager.getInstance().notifyObservers(1003);
    }
}
