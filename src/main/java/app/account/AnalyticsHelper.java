/*
 * Sends analytics events through AnalyticsTracker, adding the login user id, a transaction id and
 * a JSON envelope with the emui version and scene. reportEvent builds a parameter map and passes
 * it to reportEventWithParams. That method builds the JSON and forwards it only when
 * isReportDisabled finds a context, user experience switched on and a China region. reportEvent
 * and reportError then consult shouldUploadToday, which shares lastReportTime, to call
 * AnalyticsTracker onStart or onStop at most once per day.
 */
package app.account;

import com.huawei.hms.app.CoreApplication;

import android.content.Context;
import android.text.format.DateUtils;
import android.text.TextUtils;

import com.huawei.hwid.core.datatype.HwAccount;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsHelper {

    private static final String tag = AnalyticsHelper.class.getSimpleName();

    private static AnalyticsHelper instance;

    /**
     * If this is null, isReportDisabled turns every report off.
     */
    private Context mContext = CoreApplication.getAppContext();

    /**
     * Zero means no upload check has happened yet.
     */
    private long lastReportTime = 0L;

    public static synchronized AnalyticsHelper getInstance() {
        if (instance == null) {
            instance = new AnalyticsHelper();
        }

        return instance;
    }

    public void reportEvent(String type, String transID, String scene, String... values) {
        Map<String, String> params = new HashMap();
        params.put("transID", transID);
        HwAccount account = AccountMemCache.getInstance(this.mContext).getLoginAccount();
        String uid;
        if (account != null) {
            uid = account.getUserId();
        } else {
            // A null uid is passed to JSONObject.put, which removes the key, so the uid is left
            // out of the event.
            uid = null;
        }

        params.put("uid", uid);
        // values are positional: the first is the activity and the second the error code; any
        // further values are ignored.
        if (values != null && values.length > 0) {
            params.put("Activity", values[0]);
            if (values.length > 1) {
                params.put("errcode", values[1]);
            }
        }

        this.reportEventWithParams(type, params, scene);
        // Called even when reporting is disabled, so the daily timer still advances.
        if (this.shouldUploadToday()) {
            AnalyticsTracker.getInstance().onStart();
            HwIdLog.debug(tag, " onEventReport end ", true);
        }

    }

    public void reportError(int type, int code, String name, String detail) {
        // Unlike reportEvent, the daily check here runs only when reporting is enabled.
        if (!this.isReportDisabled(this.mContext)) {
            AnalyticsTracker.getInstance().reportEvent(this.mContext, type, code, name, detail);
            if (this.shouldUploadToday()) {
                AnalyticsTracker.getInstance().onStop();
            }

        }
    }

    public void reportEventWithParams(String type, Map<String, String> params, String scene) {
        HwIdLog.debug(tag, " onEventReport begin ", true);
        if (!this.isReportDisabled(this.mContext)) {
            String eventStr = this.buildEventJson(scene, params);
            HwIdLog.info(tag, "type:" + type, true);
            if (!TextUtils.isEmpty(eventStr)) {
                AnalyticsTracker.getInstance().onEvent(this.mContext, type, eventStr);
            }
        }

    }

    private boolean isReportDisabled(Context context) {
        boolean disabled = true;
        if (null == context) {
            HwIdLog.debug(tag, "Context == null", true);
        } else if (!ExperienceSettings.isUserExperienceEnabled(context)) {
            HwIdLog.debug(tag, " not open UserExperience", true);
        } else if (!DeviceChecks.isChinaRegion()) {
            HwIdLog.debug(tag, "not ChinaROM ", true);
        } else {
            disabled = false;
        }

        return disabled;
    }

    private String buildEventJson(String scene, Map<String, String> dataParams) {
        JSONObject jsonObject = new JSONObject();

        try {
            String emuiVersion = SdkInfo.emuiVersion;
            String emuiValue;
            // Falls back to the numeric SDK level when no version string is known.
            if (TextUtils.isEmpty(emuiVersion)) {
                emuiValue = String.valueOf(SdkInfo.emuiInfo.sdkInt);
            } else {
                emuiValue = emuiVersion;
            }

            jsonObject.put("emui", emuiValue);
            jsonObject.put("scene", scene);
            // Params are added after emui and scene, so a param with either key overwrites it.
            if (dataParams != null) {
                Iterator iterator = dataParams.entrySet().iterator();

                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    jsonObject.put((String) entry.getKey(), entry.getValue());
                }
            }
        } catch (JSONException e) {
            // On failure, the JSON built so far is still returned.
            HwIdLog.error(tag, "AnalyticsHelper create json exceptionexception", true);
        }

        return jsonObject.toString();
    }

    // True at most once a day; the first call only records the time
    private boolean shouldUploadToday() {
        boolean shouldUpload = false;
        if (this.lastReportTime != 0L) {
            long gap = System.currentTimeMillis() - this.lastReportTime;
            // A negative gap, from a clock set back, also counts as due. Example: a last time of
            // 10:00 and a current time of 10:00 the next day give exactly DAY_IN_MILLIS, which is
            // due.
            if (gap >= DateUtils.DAY_IN_MILLIS || gap < 0L) {
                shouldUpload = true;
                this.lastReportTime = System.currentTimeMillis();
            }
        } else {
            this.lastReportTime = System.currentTimeMillis();
        }

        return shouldUpload;
    }
}
