/*
 * On a server response failure, closes the push channel and dispatches a connect intent limited to
 * this app's package, so the service reconnects.
 */
package app.account;

import android.content.Context;
import android.content.Intent;

import com.huawei.hms.pushagent.PushService;

public class SrvResponseFailReceiver extends PushEventReceiver {
    @Override
    public void onResponseFail(Context context, Intent intent) {

        LogFacade.info("PushLogAC3201", "srv response fail, close channel and set alarm to reconnect!");
        try {
            // Both steps share one try, so if close throws, the reconnect intent is not sent.
            ChannelMgr.getChannel(context).close();
            Intent intentConn = new Intent("com.huawei.action.CONNECT_PUSHSRV").setPackage(context.getPackageName());
            PushService.dispatchIntent(intentConn);
        } catch (Exception e) {
            LogFacade.error("PushLogAC3201", "call channel.close cause exception:" + e.toString(), e);
        }
    }
}
