/*
 * Answers a push data request. It checks the request, drops repeats by message id, hands new
 * messages to a receiver chosen by message type, and sends a response for every valid request.
 */
package app.account;

import android.content.Context;

public class PushMessageHandler extends CommandHandler {

    @Override
    public void handle(Context context, PushMessage reqMsg) {
        if (reqMsg instanceof PushDataReqMessage) {
            // A 10000 ms wake lock keeps the device awake while the message is processed.
            PushUtil.acquireWakeLock(context, 10000L);
            handlePushMessage(context, (PushDataReqMessage) reqMsg);
        }
    }

    private void handlePushMessage(Context context, PushDataReqMessage reqMsg) {
        LogFacade.debug("PushLogAC3201", "enter rspPushMessage");
        // Invalid requests get no response at all.
        if (!reqMsg.isValid()) {
            LogFacade.warn("PushLogAC3201", "reqMsg is inValid");
            return;
        }
        byte[] msgIdBytes = reqMsg.getMsgIdBytes();
        String msgID = CommonUtils.bytesToHex(msgIdBytes);
        // The result starts at 0, and a duplicate message keeps it, so a repeat is acknowledged
        // without being delivered again.
        PushDataRspMessage rspMsg = new PushDataRspMessage(msgIdBytes,
                (byte) 0, reqMsg.getFlag(), reqMsg.getToken(), reqMsg.getPkgName());
        LogFacade.info("PushLogAC3201", "Device type is :" + DeviceTypeInfo.getInstance(context).getDeviceType() + " [1:NOT_GDPR, 2:GDPR]");

        // Message ids are compared as hex strings. The id is cached before receive runs, so a
        // later copy is not delivered even if this delivery failed.
        if (MsgIdCache.getInstance().contains(msgID)) {
            LogFacade.info("PushLogAC3201", "msgId has cached, do not sent again");
        } else {
            MsgIdCache.getInstance().add(msgID);
            LogFacade.info("PushLogAC3201", "msgType: " + reqMsg.getMsgType() + " [0:PassBy msg, 1:System notification, 2:normal notification]");
            MsgReceiver msgReceiver = MsgReceiverFactory.create(context, reqMsg.getMsgType(), reqMsg);
            if (null != msgReceiver) {
                rspMsg.setResult(msgReceiver.receive());
            } else {
                LogFacade.warn("PushLogAC3201", "invalid msgType: " + reqMsg.getMsgType() + " just support pass-by msg");
                // 20 marks an unsupported message type in the response.
                rspMsg.setResult((byte) 20);
            }
        }
        sendResponse(rspMsg);
    }

    /**
     * Send failures are logged and swallowed, so the caller never sees them.
     */
    private void sendResponse(PushDataRspMessage rspMsg) {
        if (null == rspMsg) {
            LogFacade.warn("PushLogAC3201", "rspMsg or msgId is null");
            return;
        }
        try {
            ChannelMgr.getConnectMode().send(rspMsg);
            LogFacade.info("PushLogAC3201", "rspPushMessage the response msg is :" + rspMsg.toLogString() + ",msgId:"
                    + PushUtil.formatMsgId(rspMsg.getMsgId()) + ",flag:" + PushUtil.formatFlag(rspMsg.getFlag()));
        } catch (Exception e) {
            LogFacade.error("PushLogAC3201",
                    "call ChannelMgr.getConnectMode().send cause:" + e.toString(), e);
        }

    }
}
