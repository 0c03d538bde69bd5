package app.account;

import android.content.Context;

/**
 * Starts the download of the site config (GlobalConfigRequest) when a site is missing from the
 * one in use. The download runs through the account-server request pipeline (RequestTask,
 * RequestExecutor), which the issue of that pipeline joins here; until then this only logs.
 */
public final class SiteListUpdater {
    private SiteListUpdater() {
    }

    public static void update(Context context, Runnable onUpdated) {
        HwIdLog.info("SiteListUpdater", "site config download not joined yet", true);
    }
}
