/*
 * Records a crash report when a thread dies from an uncaught exception. install makes this the
 * default handler for all threads and remembers the previous one. On a crash it fills an ordered
 * map with time, package, device, thread and stack-trace entries. It logs them as key=value lines,
 * then passes the exception to the previous handler.
 */
package app.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final Context context;

    /**
     * Captured by install; null if install was never called or no handler existed before.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * Insertion order fixes the report's line order. The map is never cleared, so a later crash
     * overwrites matching keys.
     */
    private final Map<String, String> deviceInfo = new LinkedHashMap<>();

    public CrashHandler(Context context) {
        // Keeps only the application context. While the application is attached it has none yet,
        // and the application passed in is that context.
        Context appContext = context.getApplicationContext();
        this.context = appContext == null ? context : appContext;
    }

    public void install() {
        // The previous handler must be read before replacing it, or the chain to it would be lost.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        try {
            handleCrash(t, e);
        } catch (Exception handlerException) {
            Logger.error("CrashHandler", "A custom uncaught exception handler has encountered an exception.");
        }

        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        }
    }

    protected void handleCrash(Thread t, Throwable e) {
        addCrashTime();
        addPackageInfo();
        addDeviceInfo();
        if (t != null) {
            addThreadInfo(t);
        }
        if (e != null) {
            addStackTrace(e);
        }
        Logger.error("CrashHandler", buildReport());
    }

    @SuppressLint("SimpleDateFormat")
    private void addCrashTime() {
        // Millisecond precision plus a numeric zone offset; a new formatter per call avoids
        // sharing a SimpleDateFormat.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");
        Date date = new Date(System.currentTimeMillis());
        deviceInfo.put("CrashTime", simpleDateFormat.format(date));
    }

    private void addPackageInfo() {
        if (context == null) {
            return;
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return;
        }
        try {
            // If the package cannot be found, the exception skips all three package entries,
            // including PackageName.
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            deviceInfo.put("PackageName", context.getPackageName());
            if (packageInfo != null) {
                // A missing versionName is written as the text "null", so the key is always
                // present when package info exists.
                String versionName = packageInfo.versionName == null ? "null" : packageInfo.versionName;
                String versionCode = packageInfo.versionCode + "";
                deviceInfo.put("VersionName", versionName);
                deviceInfo.put("VersionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("CrashHandler", "An error occurred while collecting App-Package information.");
        }
    }

    private void addDeviceInfo() {
        deviceInfo.put("DeviceName", Build.MODEL);
        deviceInfo.put("Firmware", Build.DISPLAY);
        deviceInfo.put("Hardware", Build.HARDWARE);
        deviceInfo.put("FingerPrint", Build.FINGERPRINT);
        deviceInfo.put("OS", "Android " + Build.VERSION.RELEASE);
        deviceInfo.put("EMUI_SDK_INT", String.valueOf(SdkInfo.emuiInfo.sdkInt));
        deviceInfo.put("EMUI_VERSION", SdkInfo.emuiVersion);
    }

    private void addThreadInfo(Thread t) {
        deviceInfo.put("CrashThread", "name: " + t.getName() + ", tid: " + t.getId());
    }

    private void addStackTrace(Throwable e) {
        StringWriter writer = new StringWriter();
        PrintWriter pw = new PrintWriter(writer);
        e.printStackTrace(pw);
        Throwable cause = e.getCause();
        // Each cause in the chain is printed in turn into the same writer, producing one
        // StackTrace entry.
        while (cause != null) {
            cause.printStackTrace(pw);
            cause = cause.getCause();
        }
        pw.close();
        deviceInfo.put("StackTrace", writer.toString());
    }

    /**
     * Produces one key=value line per entry, each ending in a newline, for example "PackageName="
     * followed by the package name.
     */
    public String buildReport() {
        StringBuilder result = new StringBuilder();
        for (Map.Entry<String, String> item : deviceInfo.entrySet()) {
            String key = item.getKey();
            String value = item.getValue();
            result.append(key).append('=').append(value).append('\n');
        }
        return result.toString();

    }

}
