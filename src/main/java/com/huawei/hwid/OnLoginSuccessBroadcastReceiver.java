/*
 * Reacts to a login-success broadcast by loading the account memory cache and refreshing the
 * user's head picture. onReceive first starts a background thread that calls
 * AccountMemCache.getInstance. If LocalUserRepository has local data, it then runs
 * ClearCacheUseCase and takes the head picture URL from the cached user info; otherwise it asks
 * the server for user info and takes the URL from the result. Either path ends in downloadHeadPic,
 * which hands the URL to a HeadPicDownloadThread that skips the download when a valid local file
 * exists and otherwise deletes old pictures and sends a parallel request whose success fires a
 * user-info-change broadcast. After the branch, onReceive sets the account flag to "0" and runs
 * ClearUserDataUseCase.
 */
package com.huawei.hwid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hwid.core.datatype.HwAccount;
import com.huawei.hwid.core.datatype.UserInfo;
import com.huawei.hwid.core.helper.handler.ErrorStatus;

import app.account.AccountMemCache;
import app.account.AccountTools;
import com.huawei.hms.app.CoreApplication;
import app.account.AuthCallbackBase;
import app.account.BroadcastUtil;
import app.account.ClearCacheUseCase;
import app.account.ClearUserDataUseCase;
import app.account.DigestUtil;
import app.account.HeadPicDownloadRequest;
import app.account.HwIdLog;
import app.account.ImageFileUtils;
import app.account.LocalUserRepository;
import app.account.RequestExecutor;
import app.account.RequestTask;
import app.account.ResultCallback;
import app.account.UseCaseHandler;
import app.account.UseCaseThreadPoolScheduler;
import app.account.UserInfoRequest;

public final class OnLoginSuccessBroadcastReceiver extends BroadcastReceiver {
    /**
     * Lazily created shared receiver, guarded by the class lock in getInstance.
     */
    private static OnLoginSuccessBroadcastReceiver instance = null;

    /**
     * Only calls AccountMemCache.getInstance between two log lines; readInfoToCache starts it on
     * its own thread.
     */
    static final class ReadInfoRunnable implements Runnable {
        private Context context;

        ReadInfoRunnable(Context context) {
            this.context = context;
        }

        public void run() {
            HwIdLog.info("OnLoginSuccessBroadcastReceiver", "Enter readInfo2Cache", true);
            AccountMemCache.getInstance(this.context);
            HwIdLog.info("OnLoginSuccessBroadcastReceiver", "Out readInfo2Cache", true);
        }
    }

    private OnLoginSuccessBroadcastReceiver() {
    }

    /**
     * Synchronizing on the class makes concurrent first calls get the same object.
     */
    public static OnLoginSuccessBroadcastReceiver getInstance() {
        synchronized (OnLoginSuccessBroadcastReceiver.class) {
            if (instance == null) {
                instance = new OnLoginSuccessBroadcastReceiver();
            }
            return instance;
        }
    }

    public void onReceive(Context context, Intent intent) {
        HwIdLog.info("OnLoginSuccessBroadcastReceiver", "onReceive here", true);
        readInfoToCache(context);
        // The branch decides where the head picture URL comes from: the cached user info when
        // local data exists, a server request otherwise.
        if (LocalUserRepository.getInstance(context).hasLocalData()) {
            new UseCaseHandler(UseCaseThreadPoolScheduler.getInstance()).execute(new ClearCacheUseCase(), null, null);
            UserInfo userInfo = AccountMemCache.getInstance(context).getCurrentUserInfo();
            downloadHeadPic(userInfo);
        } else {
            fetchUserInfo(context);
        }
        // These two steps run on both branches, after the branch has started its work.
        AccountTools.setAccountFlag(context, "0");
        new UseCaseHandler(UseCaseThreadPoolScheduler.getInstance()).execute(new ClearUserDataUseCase(), null, null);
    }

    private static void fetchUserInfo(Context context) {
        HwIdLog.info("OnLoginSuccessBroadcastReceiver", "executeGetUserInfo", true);
        HwAccount account = AccountMemCache.getInstance(context).getLoginAccount();
        // Nothing is requested, and no head picture is downloaded, when there is no login account
        // or its user id is empty.
        if (!(account == null || TextUtils.isEmpty(account.getUserId()))) {
            // On success the bundle's "userInfo" parcelable feeds downloadHeadPic; a failure is
            // only logged.
            UserInfoRequest.requestUserInfoWithFlag(context, account.getUserId(), "1111001000", new ResultCallback() {
                @Override
                public void onSuccess(Bundle bundle) {
                    HwIdLog.info("OnLoginSuccessBroadcastReceiver", "executeGetUserInfo onFinish", true);
                    if (bundle != null) {
                        OnLoginSuccessBroadcastReceiver.downloadHeadPic(bundle.getParcelable("userInfo"));
                    }
                }

                @Override
                public void onFailure(ErrorStatus errorStatus) {
                    HwIdLog.error("OnLoginSuccessBroadcastReceiver", "executeGetUserInfo onError", true);
                }
            }, true);
        }
    }

    /**
     * Static so both onReceive and the request callback can call it; a null user or an empty URL
     * is logged and ends the refresh.
     */
    private static void downloadHeadPic(UserInfo userInfo) {
        HwIdLog.info("OnLoginSuccessBroadcastReceiver", "downLoadPic", true);
        if (userInfo == null) {
            HwIdLog.error("OnLoginSuccessBroadcastReceiver", "downLoadPic userinfo null", true);
            return;
        }
        String url = userInfo.getHeadPictureUrl();
        if (TextUtils.isEmpty(url)) {
            HwIdLog.error("OnLoginSuccessBroadcastReceiver", "downLoadPic url empty", true);
        } else {
            // Each call starts its own thread.
            new HeadPicDownloadThread(url).start();
        }
    }

    /**
     * Uses the application context from CoreApplication, not the receiver's. Downloads only when no valid
     * local file for this URL exists under the prefix.
     */
    static class HeadPicDownloadThread extends Thread {
        private final Context context = CoreApplication.getAppContext();
        private String picPrefix = "headpic_center_";
        private String sizeSuffix = "&size=360";
        private final String url;

        public HeadPicDownloadThread(String url) {
            this.url = url;
        }

        public void run() {
            if (!TextUtils.isEmpty(this.url)) {
                // A local picture under picPrefix that is valid for this URL ends the run with no
                // request and no broadcast.
                boolean validHeadPic = ImageFileUtils.isLocalHeadPicValid(this.context, this.url, this.picPrefix);
                if (!validHeadPic) {
                    // Existing pictures with the prefix are deleted before the new one is
                    // requested.
                    ImageFileUtils.deleteHeadPics(this.context, this.picPrefix);
                    // The request gets the URL with "&size=360" appended, and a file name built
                    // from the prefix and a digest of the URL.
                    HeadPicDownloadRequest headPicDownloadRequest =
                            new HeadPicDownloadRequest(this.context, getLanguageCode(), buildFileName());
                    RequestExecutor.getInstance(this.context).executeParallel(
                            new RequestTask.Builder(this.context, headPicDownloadRequest, new AuthCallbackBase(this.context) {
                                @Override
                                public void onSuccess(Bundle bundle) {
                                    // Only success fires the user-info-change broadcast; errors
                                    // are just logged.
                                    HeadPicDownloadThread.this.onDownloadSuccess();
                                }

                                @Override
                                public void onError(Bundle bundle) {
                                    HwIdLog.info("OnLoginSuccessBroadcastReceiver", "downloadHeadPic onFail", true);
                                }
                            }).build());
                }
            }
        }

        private void onDownloadSuccess() {
            HwIdLog.info("OnLoginSuccessBroadcastReceiver", "downloadHeadPic success", true);
            BroadcastUtil.sendUserInfoChangeBroadcast(this.context, true, false, "");
        }

        /**
         * Example: "headpic_center_" followed by the digest of the URL, then ".jpg".
         */
        private String buildFileName() {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(this.picPrefix);
            stringBuffer.append(DigestUtil.digest(this.url, null));
            stringBuffer.append(".jpg");
            return stringBuffer.toString();
        }

        /**
         * Returns the URL with sizeSuffix appended, so "…?id=1" becomes "…?id=1&size=360".
         */
        private String getLanguageCode() {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(this.url);
            stringBuffer.append(this.sizeSuffix);
            return stringBuffer.toString();
        }
    }

    /**
     * The named thread is started and not joined, so onReceive goes on without waiting for it.
     */
    private void readInfoToCache(Context context) {
        new Thread(new ReadInfoRunnable(context), "Thread-readInfo2Cache").start();
    }
}
