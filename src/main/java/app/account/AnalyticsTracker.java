/*
 * Singleton that sends key/value events and error reports to an analytics client, holding them in
 * queues until that client is built. Before initialization, onEvent and reportEvent queue the item
 * and call init, which runs initSdk on a new thread. initSdk looks up a collection URL for the
 * configured country, builds the client, sets the initialized flag and then flushes both queues.
 * After that, items go straight to a single-thread executor. Each dispatch is skipped unless the
 * feature flag is on and the secure setting "user_experience_involved" is 1.
 */
package app.account;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public final class AnalyticsTracker {
    /**
     * Read once when the class loads and checked by canReport on every dispatch, so a false value
     * only stops sending; events are still queued and init still runs.
     */
    private static final boolean enabled = FeatureFlags.isAnalyticsEnabled();
    private static final AnalyticsTracker instance = new AnalyticsTracker();
    private Context appContext;
    private AnalyticsClient client;
    private String hwId;
    /**
     * Set only by initSdk after the client is built; callers read it to choose between queueing
     * and dispatching.
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * One worker thread keeps dispatches made after initialization in submission order and off the
     * caller's thread.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();
    private ArrayList<PendingEvent> pendingEvents = new ArrayList();
    private ArrayList<EventReport> pendingReports = new ArrayList();

    public static AnalyticsTracker getInstance() {
        return instance;
    }

    private AnalyticsTracker() {
    }

    /**
     * A null context is ignored. Each call made while uninitialized starts a new thread; these
     * threads serialize on the synchronized initSdk, which re-checks the flag, so only the first
     * successful run builds the client.
     */
    public void init(final Context context) {
        if (context != null) {
            // Replaced on every non-null call, even after initialization; dispatchReport uses this
            // context for its setting check.
            this.appContext = context;
            if (!this.initialized.get()) {
                HwIdLog.info("Tracker", "Initialize HiAnalytics SDK.", true);
                Thread initThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        AnalyticsTracker.this.initSdk(context);
                    }
                });
                initThread.start();
            }
        }
    }

    private void logHwIdInfo(Context context) {
        StringBuilder builder = new StringBuilder("\n");
        builder.append("============================================================").append("\n");
        String[] versionInfo = PackageUtils.getVersionInfo(context);
        // hwId is first filled here, and reportEvent reads it as the versionname of each new
        // report.
        this.hwId = versionInfo[0];
        builder.append("====== HwID-" + this.hwId + " (" + versionInfo[1] + ") ============================").append("\n");
        builder.append("============================================================");
        HwIdLog.info("Tracker", builder.toString(), true);
    }

    /**
     * If the URL lookup returns empty, the flag stays false and both queues are kept, so a later
     * onEvent or sendReport starts init again and retries.
     */
    private synchronized void initSdk(Context context) {
        if (!this.initialized.get()) {
            logHwIdInfo(context);
            String grsCountry = FeatureFlags.getGrsCountry();
            String url = GrsApiHolder.instance.query(grsCountry, "com.huawei.cloud.hianalytics", "ROOT");
            if (TextUtils.isEmpty(url)) {
                HwIdLog.info("Tracker", "Initialize HiAnalytics SDK.", true);
            } else {
                initClient(context, url);
                // Set before flushPending takes the queue lock, so an event arriving during the
                // flush is dispatched by onEvent instead of landing in a queue that has already
                // been drained.
                this.initialized.set(true);
                flushPending(context);
            }
        }
    }

    // Sends everything that was queued before the SDK was ready
    private void flushPending(Context context) {
        // Replays run synchronously on the init thread while each list's lock is held; null
        // entries are skipped, and the list is cleared only after every item has been sent.
        synchronized (this.pendingEvents) {
            if (!this.pendingEvents.isEmpty()) {
                Iterator it = this.pendingEvents.iterator();
                while (it.hasNext()) {
                    PendingEvent item = (PendingEvent) it.next();
                    if (item != null) {
                        dispatchEvent(context, item.getKey(), item.getValue());
                    }
                }
                this.pendingEvents.clear();
            }
        }
        synchronized (this.pendingReports) {
            if (!this.pendingReports.isEmpty()) {
                Iterator it = this.pendingReports.iterator();
                while (it.hasNext()) {
                    EventReport item = (EventReport) it.next();
                    if (item != null) {
                        dispatchReport(item.getEventName(), item.getParams());
                    }
                }
                this.pendingReports.clear();
            }
        }
    }

    private void initClient(Context context, String url) {
        // IMEI collection is on only when ServerConfig.getConfig() returns null; the maintenance
        // config below is built with the same URL and flags.
        AnalyticsConfig operConfig = new AnalyticsConfig.ConfigBuilder().setCollectUrl(url).setEnableUuid(true).setEnableUdid(true).setEnableImei(ServerConfig.getConfig() == null).build();
        AnalyticsConfig maintConfig = new AnalyticsConfig.ConfigBuilder().setCollectUrl(url).setEnableUuid(true).setEnableUdid(true).setEnableImei(ServerConfig.getConfig() == null).build();
        this.client = new AnalyticsClient.ClientBuilder(context).setOperConfig(operConfig).setMaintConfig(maintConfig).create("hms_hwid");
    }

    public void reportEvent(Context context, int eventId, int errorCode, String reason, String appId) {
        // The event id becomes the event name as a decimal string, so 907 gives "907"; an empty
        // appId adds no app_id entry.
        EventReport report = new EventReport("com.huawei.hwid.car", this.hwId).setEventName(String.valueOf(eventId)).setAppId(appId).setErrorCode(errorCode).setErrorReason(reason);
        sendReport(context, eventId, report);
    }

    private void addPendingReport(EventReport report) {
        synchronized (this.pendingReports) {
            this.pendingReports.add(report);
        }
    }

    /**
     * Returns false once initialized, which tells onEvent to dispatch through the executor
     * instead.
     */
    private boolean addPendingEvent(String key, String value) {
        synchronized (this.pendingEvents) {
            // Checked again under the lock the one flush holds, so no event is queued after it.
            if (this.initialized.get()) {
                return false;
            }
            this.pendingEvents.add(new PendingEvent(key, value));
            return true;
        }
    }

    public void onEvent(final Context context, final String key, final String value) {
        if (context != null && !TextUtils.isEmpty(key)) {
            // Dispatch happens if the flag is already true, or if it turned true between this
            // check and the locked re-check in addPendingEvent; otherwise the event stays queued.
            if (this.initialized.get() || !addPendingEvent(key, value)) {
                this.executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        AnalyticsTracker.this.dispatchEvent(context, key, value);
                    }
                });
                return;
            }
            // Reached only when the event was queued, so init is triggered only on the queueing
            // path.
            init(context);
        }
    }

    public void onStart() {
        if (this.client != null) {
            // Does nothing before the client exists; onStop passes 1 in the same way.
            this.client.onReport(0);
        }
    }

    public void onStop() {
        if (this.client != null) {
            this.client.onReport(1);
        }
    }

    private void sendReport(Context context, final int id, final EventReport report) {
        // Only a report without any context is dropped; otherwise it is queued and init, which
        // sets appContext, is started as for events.
        if (context == null && this.appContext == null) {
            HwIdLog.info("Tracker", "report 1 failed context is null.", true);
        } else if (this.initialized.get()) {
            this.executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Sends the id rather than report.getEventName(); for reports built by
                    // reportEvent both hold the same string.
                    AnalyticsTracker.this.dispatchReport(String.valueOf(id), report.getParams());
                }
            });
        } else {
            addPendingReport(report);
            init(context);
        }
    }

    private void dispatchReport(String id, LinkedHashMap<String, String> params) {
        // Uses the stored appContext, not a caller's context, for the setting check.
        if (canReport(this.appContext) && this.client != null) {
            this.client.onEvent(1, id, params);
        }
    }

    private void dispatchEvent(Context context, String key, String value) {
        if (canReport(context) && this.client != null) {
            this.client.onEventWithContext(context, key, value);
        }
    }

    private boolean canReport(Context context) {
        return isUserExperienceEnabled(context) && enabled;
    }

    private boolean isUserExperienceEnabled(Context context) {
        int experience = 0;
        try {
            // Defaults to 0, and an exception leaves 0, so the result is false unless the setting
            // is exactly 1.
            experience = Settings.Secure.getInt(context.getContentResolver(), "user_experience_involved", 0);
        } catch (Exception e) {
            HwIdLog.debug("Tracker", "Exception when getting 'User experience improvement project', exception: " + e, true);
        }
        if (1 == experience) {
            return true;
        }
        return false;
    }
}
