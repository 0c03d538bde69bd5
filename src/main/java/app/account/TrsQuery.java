/*
 * query queues a task on the single push thread. The task skips the work when a valid config
 * exists and force is false. Otherwise it posts the package name and country, saves the JSON
 * answer through TrsConfig, and then, if asked, re-sends the connect intent. Any failure returns
 * early without connecting.
 */
package app.account;

import android.content.Context;
import android.content.Intent;

import com.huawei.hms.pushagent.PushService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * Asks the push route server (TRS) for this device's agent id and push token server, and keeps
 * the answer in TrsConfig.
 */
public final class TrsQuery {
    private static final String TRS_URL = "https://push.stub.test/trs/query";

    private final Context context;

    private TrsQuery(Context context) {
        // The application context is kept because the task runs later on the push thread, after
        // the caller may be gone.
        this.context = context.getApplicationContext();
    }

    public static TrsQuery getInstance(Context context) {
        return new TrsQuery(context);
    }

    /**
     * Runs on the push thread. force queries even while the config is valid; connect asks the
     * push service to connect once the config is stored.
     */
    public void query(boolean force, boolean connect) {
        ThreadPool.execute(() -> {
            // The validity check runs inside the task, not at call time. If two non-forced queries
            // are queued, the second sees the config the first stored and returns.
            if (!force && TrsConfig.getInstance(context).isValid()) {
                return;
            }
            try {
                JSONObject req = new JSONObject().put("pkgName", context.getPackageName())
                        .put("country", Locale.getDefault().getCountry());
                String body = ServerRequest.post(TRS_URL, req.toString());
                // A null body ends the task with nothing saved and no connect.
                if (body == null) {
                    return;
                }
                JSONObject rsp = new JSONObject(body);
                // A missing key or a wrong type throws JSONException before save, so a partial
                // answer is never stored.
                TrsConfig.getInstance(context).save(rsp.getString("aid"), rsp.getString("serverUrl"),
                        rsp.getInt("deviceType"), rsp.getInt("dataSource"));
            } catch (JSONException e) {
                LogFacade.warn("PushLogAC3201", "bad TRS answer: " + e.getMessage());
                // This return also skips the connect below, so a bad answer does not trigger a
                // connect.
                return;
            }
            if (connect) {
                // By now the config is stored, since apply updates the shared in-memory
                // preferences at once. dispatchIntent therefore finds a valid route and connects
                // instead of queueing another query.
                PushService.dispatchIntent(new Intent(PushService.ACTION_CONNECT).setPackage(context.getPackageName()));
            }
        });
    }
}
