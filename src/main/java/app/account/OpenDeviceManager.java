/*
 * Each method opens the preferences file afresh through CoreApplication's context. getOaid creates
 * and saves the id on first use and returns the stored one afterwards. When there is no context,
 * the track-limit getter returns false and the setter does nothing.
 */
package app.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.hms.app.CoreApplication;

import java.util.UUID;

/**
 * Keeps the device's OAID (made once, a random UUID) and the limit-tracking switch in the app's
 * preferences.
 */
public final class OpenDeviceManager {
    private static final String PREFS = "opendevice";

    private static final String KEY_OAID = "oaid";

    private static final String KEY_TRACK_LIMITED = "track_limited";

    private static final OpenDeviceManager instance = new OpenDeviceManager();

    private OpenDeviceManager() {
    }

    public static OpenDeviceManager getInstance() {
        return instance;
    }

    private static SharedPreferences prefs() {
        Context context = CoreApplication.getAppContext();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public synchronized String getOaid() throws OpenDeviceException {
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            throw new OpenDeviceException("no application context");
        }
        String oaid = prefs.getString(KEY_OAID, null);
        if (oaid == null) {
            // The method is synchronized and commit writes before returning, so two first calls
            // cannot each create a different id.
            oaid = UUID.randomUUID().toString();
            if (!prefs.edit().putString(KEY_OAID, oaid).commit()) {
                // The id is returned only once it is written, so a caller never holds an id that
                // the next call would replace.
                throw new OpenDeviceException("OAID not saved");
            }
        }
        return oaid;
    }

    /**
     * True when the user asked that the OAID not be used for tracking.
     */
    public boolean isTrackLimited() {
        SharedPreferences prefs = prefs();
        return prefs != null && prefs.getBoolean(KEY_TRACK_LIMITED, false);
    }

    public void setTrackLimited(boolean trackLimited) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            // apply writes in the background, but a read right after it already sees the new value
            // in memory.
            prefs.edit().putBoolean(KEY_TRACK_LIMITED, trackLimited).apply();
        }
    }
}
