/*
 * Uploads recorded operation logs one request at a time: uploadState is 0 when idle and 1 while a
 * request is in flight. When idle, recordOpLog adds the log to OpLogStore and starts an upload;
 * while busy it enqueues the log instead. The callback, on success and on error alike, clears the
 * store, resets the state to 0 and calls flushLogs, which polls the next waiting entry and uploads
 * again, so queued logs drain one after another.
 */
package app.account;

import android.content.Context;
import android.os.Bundle;

import com.huawei.hwid.core.helper.handler.ErrorStatus;

public class OpLogUploader {
    private static boolean uploadEnabled = true;

    /**
     * Level of the most recently recorded log, applied to the next request only when it lies in
     * 1..999.
     */
    private static int reportLevel = 0;

    private volatile static int uploadState = 0;

    public static class OpLogUploadCallback extends AuthCallbackBase {
        private Context context;

        public OpLogUploadCallback(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public void onSuccess(Bundle resultBundle) {
            // 上报成功或者丢弃后再继续上报队列内日志
            HwIdLog.info("OpLogUtil", "upload log success", true);
            OpLogStore.getInstance(context).clear();
            OpLogUploader.setUploadState(0);
            OpLogUploader.flushLogs(context);
        }

        @Override
        public void onError(Bundle resultBundle) {
            ErrorStatus error = resultBundle.getParcelable("requestError");
            if (error != null) {
                String errorMsg = GrsLogger.maskSensitive(error.getErrorReason());
                HwIdLog.error("OpLogUtil", "OpLogUploadHelper execute error:" + errorMsg, true);
            }
            // 失败后也需要重置状态并继续上报
            OpLogUploader.setUploadState(0);
            OpLogStore.getInstance(context).clear();
            OpLogUploader.flushLogs(context);
        }
    }

    /**
     * Synchronized on the class together with the other static entry points, so the state check
     * and the add or enqueue happen as one step.
     */
    public static synchronized void recordOpLog(OpLogRecord opLog, Context context) {
        HwIdLog.info("OpLogUtil", "recordOpLog: ", true);
        if (opLog == null || context == null) {
            return;
        }
        reportLevel = opLog.getReportLevel();
        // 当前没有正在进行的上报
        if (0 == uploadState) {
            OpLogStore.getInstance(context).add(opLog);
            uploadPendingLog(context);
        } else if (1 == uploadState) {
            OpLogStore.getInstance(context).enqueue(opLog);
        }
    }

    public static synchronized void recordBundleOpLog(Bundle data, Context context) {
        if (data != null) {
            recordOpLog(new OpLogRecord(data, context), context);
        }
    }

    // 根据队首日志的结果选择上报类型
    private static synchronized void uploadPendingLog(Context context) {
        OpLogRecord log = OpLogStore.getInstance(context).getQueue().peek();
        if (log != null) {
            if (log.isSuccess()) {
                // Report type follows the head of the queue: 2 when that log succeeded, 3
                // otherwise.
                startUpload(context, 2);
            } else {
                startUpload(context, 3);
            }
        }
    }

    private static synchronized void startUpload(Context context, int reportType) {
        // If uploads are disabled, the network is down or the queue is empty, nothing is sent and
        // uploadState stays 0, so the next recordOpLog tries again.
        if (uploadEnabled && DeviceUtils.isNetworkAvailable(context)
                && !OpLogStore.getInstance(context).getQueue().isEmpty()) {
            // 将队列内日志组装后一起上报
            String info = OpLogStore.getInstance(context).toString();
            OpLogRequest opLogRequest = new OpLogRequest(info);
            opLogRequest.setType(reportType);
            if (reportLevel > 0 && reportLevel <= 999) {
                opLogRequest.setReportLevel(reportLevel);
            }
            RequestExecutor.getInstance(context).executeAfterPrepare(new RequestTask.Builder(
                    context, opLogRequest, new OpLogUploadCallback(context)).build());
            uploadState = 1;
        }
    }

    public static synchronized void flushLogs(Context context) {
        // With nothing waiting the chain stops here and the uploader stays idle.
        if (!OpLogStore.getInstance(context).getWaiting().isEmpty()) {
            OpLogStore.getInstance(context).poll();
            uploadPendingLog(context);
        }
    }

    public static synchronized void setUploadState(int uploadState) {
        OpLogUploader.uploadState = uploadState;
    }
}
