/*
 * Answers an OAID request with an OaidResp that holds status 0, the track-limited flag, a pending
 * intent for the OAID settings screen and the OAID, then sends it through the task callback. If
 * reading the OAID throws OpenDeviceException, the status becomes 8501 with the exception message,
 * and the response is still sent.
 */
package app.account;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.huawei.hms.app.CoreApplication;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.api.entity.opendevice.OaidReq;
import com.huawei.hms.support.api.entity.opendevice.OaidResp;
import com.huawei.opendevice.open.OAIDSettingActivity;

/**
 * OAID请求的具体处理
 *
 */
public class OaidRequestHandler extends ApiTask<OaidReq> {
    /**
     * 获取OAID
     *
     */
    @Override
    @AuthCheck(scope = "com.huawei.android.hms.opendevice.getOAID")
    protected void onRequest(OaidReq request) {
        Logger.info("GetOAIDRequest", "onRequest begin.");
        OaidResp response = new OaidResp();
        response.setCommonStatus(new Status(0));
        boolean isTrackLimited = OpenDeviceManager.getInstance().isTrackLimited();
        response.setTrackLimited(isTrackLimited);
        // Set before the OAID is read, so the reply carries the settings intent even when that
        // read fails.
        response.setSettingIntent(getSettingIntent());
        try {
            response.setId(OpenDeviceManager.getInstance().getOaid());
        } catch (OpenDeviceException e) {
            Logger.errorWithThrowable("GetOAIDRequest", "onRequest getOpenAnonymousID meet OpenDeviceException.", e);
            response.setCommonStatus(new Status(8501, e.getMessage()));
        }
        this.callback.sendResponse(response);
        Logger.info("GetOAIDRequest", "onRequest end.{Status:" + isTrackLimited + ",StatusCode:" + response.getCommonStatus().getStatusCode()
                + "}");
    }

    private PendingIntent getSettingIntent() {
        Context context = CoreApplication.getAppContext();
        Intent intent = new Intent();
        intent.setPackage("com.huawei.hwid.car");
        intent.setClass(context, OAIDSettingActivity.class);
        // With request code 0 and FLAG_UPDATE_CURRENT, each call matches the same pending intent
        // and refreshes it; FLAG_IMMUTABLE stops the receiver from changing the wrapped intent.
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
