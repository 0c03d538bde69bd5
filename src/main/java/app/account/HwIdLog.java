/*
 * Static logging facade. init adds HmsLogSink to a shared LogDispatcher and configures it at INFO
 * with a tag built from the package and version name. The level methods send messages to
 * LogHolder.logger, not to the dispatcher, and only when their enabled flag is true.
 */
package app.account;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

public final class HwIdLog {

    private static HwIdLog hwIdLog = null;

    private static final LogDispatcher log = new LogDispatcher();

    /**
     * The hwIdLog check lets repeated calls add the sink and configure only once.
     */
    public static synchronized void init(Context context) {
        if (hwIdLog == null) {
            hwIdLog = new HwIdLog();
            log.addSink(HmsLogSink.getInstance());
            log.configure(context, Log.INFO, getLogTag(context, CommonUtils.getVersionName(context)));
        }
    }

    public static String getLogTag(Context context, String version) {
        String tag;
        // Example: package com.huawei.hwid.car with version 1.0 gives HwIDCAR_APK_log[1.0]. Any
        // other package, or a null context, gives the bare version.
        if (context != null && "com.huawei.hwid.car".equals(context.getPackageName())) {
            tag = "HwIDCAR_APK_log[" + version + "]";
        } else {
            tag = "";
        }

        return !TextUtils.isEmpty(tag) ? tag : version;
    }

    /**
     * A false flag drops the message; callers pass true throughout.
     */
    public static void debug(String tag, String msg, boolean enabled) {
        if (enabled) {
            LogHolder.logger.debug(tag, msg);
        }

    }

    public static void info(String tag, String msg, boolean enabled) {
        if (enabled) {
            LogHolder.logger.info(tag, msg);
        }

    }

    public static void warn(String tag, String msg, boolean enabled) {
        if (enabled) {
            LogHolder.logger.warn(tag, msg);
        }

    }

    public static void error(String tag, String msg, boolean enabled) {
        if (enabled) {
            LogHolder.logger.error(tag, msg);
        }

    }

    public static void verbose(String tag, String msg, boolean enabled) {
        if (enabled) {
            LogHolder.logger.verbose(tag, msg);
        }

    }
}
