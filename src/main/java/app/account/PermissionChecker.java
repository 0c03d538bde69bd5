/*
 * Decides whether a client may read data under a scope. Empty scopes and scopes matching
 * AuthScopes.ScopeMatcher.DEFAULT pass without a call. Other scopes go to
 * AuthApis.checkPermission, either blocking on await() or, when frcLogin is set, on a helper
 * thread bounded by a 100 ms join.
 */
package app.account;

import android.text.TextUtils;

import com.huawei.hms.support.api.entity.auth.CheckPermissionRequ;

public class PermissionChecker {
    public static boolean checkPermission(String clientId, String scope, boolean frcLogin) {
        if (TextUtils.isEmpty(scope) || AuthScopes.ScopeMatcher.DEFAULT.matches(scope)) {
            return true;
        }
        boolean success = false;
        CheckPermissionRequ request = new CheckPermissionRequ(clientId, scope);
        if (frcLogin) {
            success = checkHmsPermission(request);
        } else {
            success = checkLocalPermission(request);
        }
        if (success) {
            return true;
        }
        HwIdLog.info("PermissionCheckUtil", "HMS CORE check failed ", true);
        return false;
    }

    // Waits at most 100 ms; an unfinished check keeps the thread's default result.
    private static boolean checkHmsPermission(CheckPermissionRequ request) {
        PermissionCheckThread thread = new PermissionCheckThread(request);
        thread.start();
        try {
            thread.join(100);
        } catch (InterruptedException e) {
            HwIdLog.error("PermissionCheckUtil", "InterruptedException", true);
        }
        return thread.getResult();
    }

    private static boolean checkLocalPermission(CheckPermissionRequ request) {
        // Blocks the calling thread until the result arrives; only status code 0 counts as
        // granted. RespDataHandler calls this path from its own worker thread.
        return AuthApis.checkPermission(TransportConfig.getInstance(), request).await().getStatus().getStatusCode() == 0;
    }

    static class PermissionCheckThread extends Thread {
        private CheckPermissionRequ request;

        /**
         * Volatile so the joining thread reads the value that run() wrote, with no other locking.
         */
        private volatile boolean result = false;

        PermissionCheckThread (CheckPermissionRequ request) {
            this.request = request;
        }

        boolean getResult() {
            return this.result;
        }

        @Override
        public void run() {
            result = PermissionChecker.checkLocalPermission(request);
        }
    }
}
