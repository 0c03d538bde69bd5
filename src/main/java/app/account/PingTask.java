/*
 * Adds a connectivity probe to the report of a failed operation. pingAsync queues work on a single
 * background thread that checks network availability and probes a fixed site if online. It then
 * appends the outcome to the ResultInfo's fail text, logs it and forwards the result to
 * ErrorReporter. Nothing runs unless the feature flag was on when the class loaded.
 */
package app.account;

import com.huawei.hms.app.CoreApplication;
import com.huawei.hms.auth.scope.bean.ResultInfo;

import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class PingTask {
    private static final PingTask instance = new PingTask();
    /**
     * Read once at class initialization, so changing the flag later has no effect in this process.
     */
    private static final boolean DEBUG_SWITCH = FeatureFlags.isDebugPingEnabled();
    private final Executor executor;

    private PingTask() {
        this.executor = Executors.newSingleThreadExecutor();
    }

    public static PingTask getInstance() {
        return instance;
    }

    public void pingAsync(final ResultInfo info, final String appID) {

        if (!DEBUG_SWITCH) {
            return;
        }

        // The single-thread executor runs queued probes one at a time, in the order they were
        // submitted.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String pingRet =
                        DeviceUtils.isNetworkAvailable(CoreApplication.getAppContext()) ? pingBaidu()
                                : "NetWork is not available";
                String failInfo = info.getFailInfo();
                failInfo = failInfo + pingRet;
                info.setFailInfo(failInfo);
                reportResult(info, appID);
            }
        });
    }

    /**
     * An IOException keeps the default text, while an SslSetupException or any other exception
     * replaces it with its own label.
     */
    private String pingBaidu() {
        String pingRet = "ping baidu IOException";
        try {
            PingRequest request = new PingRequest();
            PingRequestTask task = new PingRequestTask();
            PingResponse response = (PingResponse) task.send(request);
            pingRet = response.describe();
        } catch (IOException e) {
            // Do nothing here
        } catch (SslSetupException e) {
            pingRet = "ping baidu HmsSecurityException";
        } catch (Exception e) {
            pingRet = "ping baidu Exception";
        }
        return pingRet;
    }

    private void reportResult(ResultInfo resultInfo, String appID) {
        Logger.error("PingTask",
                "appID:" + appID + " failInfo:" + resultInfo.getFailInfo());
        ErrorReporter.getInstance().report(
                resultInfo.getResultCode(),
                appID,
                resultInfo.getErrorCode(),
                "PingTask",
                resultInfo.getFailInfo());
    }
}
