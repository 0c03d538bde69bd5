/*
 * Keeps one string, the server data version, in a private SharedPreferences file, and can wipe
 * that file. getInstance shares one instance, but the public constructor can make other instances
 * over the same file.
 */
package app.account;

import android.content.Context;
import android.content.SharedPreferences;

public class VersionStore {

    private SharedPreferences preferences;
    private static VersionStore instance = null;

    public VersionStore(Context context) {
        preferences = context.getSharedPreferences("com.huawei.hwid.data.data_version", Context.MODE_PRIVATE);
    }

    public static synchronized VersionStore getInstance(Context context) {
        if (instance == null) {
            instance = new VersionStore(context);
        }
        return instance;
    }

    /**
     * commit writes synchronously on the calling thread before returning.
     */
    public void setServerDataVersion(Context context, String version) {
        if (this.preferences != null) {
            SharedPreferences.Editor edit = this.preferences.edit();
            edit.putString("server_data_version", version);
            edit.commit();
        }
    }

    public String getServerDataVersion(Context context) {
        if (this.preferences != null) {
            // Returns an empty string when no version has been saved, or after clearVersion.
            return this.preferences.getString("server_data_version", "");
        }
        return "";
    }

    public void clearVersion() {
        if (this.preferences != null) {
            SharedPreferences.Editor edit = this.preferences.edit();
            // clear removes every key in this preferences file, not only server_data_version.
            edit.clear();
            edit.commit();
        }
    }
}
