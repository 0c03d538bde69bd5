/*
 * Handles decoupled token messages. It reads the JSON body and, when its cmdid is 249, maps it to
 * a token-apply response. That response goes to a TokenApplier built without a package name or
 * callback, so tokens are stored but no caller is answered.
 */
package app.account;

import android.content.Context;

import com.huawei.hms.pushagent.datatype.http.server.TokenApplyRsp;

import org.json.JSONObject;

public class DecoupledTokenHandler extends CommandHandler {
    @Override
    public void handle(Context context, PushMessage reqMsg) {
        // Other message types are ignored without logging.
        if (reqMsg instanceof DecoupledPushMessage) {
            handleDecoupledToken(context, (DecoupledPushMessage) reqMsg);
        }
    }

    private void handleDecoupledToken(Context context, DecoupledPushMessage message) {
        if (message == null) {
            LogFacade.warn("PushLogAC3201", "decoupledPushMessage is null");
            return;
        }

        try {
            JSONObject json = message.getJson();
            LogFacade.info("PushLogAC3201", "parse decoupled msg.");

            if (json == null || !json.has("cmdid")) {
                LogFacade.debug("PushLogAC3201", "unknown DecoupledPushMessage");
                return;
            }

            // getInt throws if cmdid is not numeric. That and any other parse failure end in the
            // catch below.
            if (249 == json.getInt("cmdid")) {
                TokenApplyRsp applyRspServer = JsonUtil.fromJson(json.toString(), TokenApplyRsp.class);

                if (applyRspServer == null) {
                    LogFacade.warn("PushLogAC3201", "parse decoupledPushMessage failed.");
                } else {
                    // A null pkgName matches no response entry, so this only updates stored and
                    // pending tokens.
                    new TokenApplier(context, null, null).handleResponse(applyRspServer);
                }
            } else {
                LogFacade.error("PushLogAC3201", "decoupledPushMessage cmdid is not right");
            }
        } catch (Exception e) {
            LogFacade.error("PushLogAC3201", "parseDecoupledPushTokenMsg error:" + e.getMessage(), e);
        }
    }
}
