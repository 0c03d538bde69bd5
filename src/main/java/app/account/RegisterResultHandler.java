/*
 * Applies a device registration result. On result 0 the push connection stops asking to register
 * and is told of success, then listeners are notified; any other result closes the channel.
 */
package app.account;

import android.content.Context;

public class RegisterResultHandler extends CommandHandler {
    @Override
    public void handle(Context context, PushMessage reqMsg) {
        if (reqMsg instanceof DeviceRegisterRspMessage) {
            DeviceRegisterRspMessage registerResMsg = (DeviceRegisterRspMessage) reqMsg;
            if (0 == registerResMsg.getResult()) {
                LogFacade.info("PushLogAC3201", "CommandReceiver device register success");
                // The flag is cleared before the success callback, which therefore already sees it
                // as false.
                ChannelMgr.getPushConnection(context).setNeedRegister(false);
                ChannelMgr.getPushConnection(context).onRegisterSuccess();
                RegisterListener.onRegistered(context);
            } else {
                LogFacade.warn("PushLogAC3201", "CommandReceiver device register fail:" + registerResMsg.getResult());
                ChannelMgr.getChannel(context).close();
            }
        }
    }
}
