/*
 * Holds the reply for one data message. Every field but the result is fixed at construction, and
 * setResult lets the result be set after the message is built.
 */
package app.account;

/**
 * The acknowledgement of a data message (command 0x45), carrying the delivery result.
 */
public class PushDataRspMessage extends PushMessage {
    private final byte[] msgId;
    /**
     * Not final, because setResult can replace it after construction.
     */
    private byte result;
    private final byte flag;
    private final String token;
    private final String pkgName;

    public PushDataRspMessage(byte[] msgId, byte result, byte flag, String token, String pkgName) {
        super((byte) 0x45);
        this.msgId = msgId;
        this.result = result;
        this.flag = flag;
        this.token = token;
        this.pkgName = pkgName;
    }

    public void setResult(byte result) {
        this.result = result;
    }

    public byte getResult() {
        return result;
    }

    public byte[] getMsgId() {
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

    /**
     * Leaves the token out of the log.
     */
    public String toLogString() {
        // The message id and flag are left out as well; only the command, the result and the
        // package appear.
        return "PushDataRspMessage{cmd=" + CommonUtils.byteToHex(getCmdId()) + ", result=" + result + ", pkgName=" + pkgName + "}";
    }
}
