/*
 * Queues a GlobalConfigRequest on the RequestExecutor's serial path and runs the given callback
 * only when the request succeeds. A failure is only logged, so callers get no signal and onUpdated
 * is not run.
 */
package app.account;

import android.content.Context;
import android.os.Bundle;

/**
 * Starts the download of the site config (GlobalConfigRequest) when a site is missing from the
 * one in use; a newer copy replaces it and the site data is reloaded.
 */
public final class SiteListUpdater {
    private SiteListUpdater() {
    }

    public static void update(Context context, final Runnable onUpdated) {
        RequestExecutor.getInstance(context).executeSerial(new RequestTask.Builder(context,
                new GlobalConfigRequest(context), new AuthCallbackBase(context) {
                    @Override
                    public void onSuccess(Bundle bundle) {
                        // onUpdated may be null for callers that need no notice.
                        if (onUpdated != null) {
                            onUpdated.run();
                        }
                    }

                    @Override
                    public void onError(Bundle bundle) {
                        HwIdLog.info("SiteListUpdater", "site config download failed", true);
                    }
                }).build());
    }
}
