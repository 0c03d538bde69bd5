/*
 * Holds one downstream data message as parsed fields. The constructor fixes the command byte to
 * 0x44, and isValid tells whether the message can be delivered.
 */
package app.account;

/**
 * A data message from the push server for one app (command 0x44). Message type 0 is pass-by, 1 a
 * system notification, 2 a normal notification.
 */
public class PushDataReqMessage extends PushMessage {
    private final byte[] msgId;
    private final byte flag;
    private final String token;
    private final String pkgName;
    private final int msgType;
    private final byte[] msgData;

    public PushDataReqMessage(byte[] msgId, byte flag, String token, String pkgName, int msgType, byte[] msgData) {
        super((byte) 0x44);
        this.msgId = msgId;
        this.flag = flag;
        this.token = token;
        this.pkgName = pkgName;
        this.msgType = msgType;
        this.msgData = msgData;
    }

    /**
     * A message needs an id, a target package and a body.
     */
    public boolean isValid() {
        // The token is not checked, and an empty body passes as long as it is not null.
        return msgId != null && msgId.length > 0 && pkgName != null && !pkgName.isEmpty() && msgData != null;
    }

    /**
     * Returns the stored array itself, so a caller's writes show in this message; the same goes
     * for getMsgData.
     */
    public byte[] getMsgIdBytes() {
        return msgId;
    }

    public byte getFlag() {
        return flag;
    }

    public String getToken() {
        return token;
    }

    public String getPkgName() {
        return pkgName;
    }

    public int getMsgType() {
        return msgType;
    }

    public byte[] getMsgData() {
        return msgData;
    }
}
