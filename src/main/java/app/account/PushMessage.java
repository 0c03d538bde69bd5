/*
 * Base of every push message: the subclass fixes its command byte once, for example 0x44 for a
 * data request.
 */
package app.account;

/**
 * A message on the push channel. The command id names its kind and picks its handler in
 * CommandHandlerFactory.
 */
public abstract class PushMessage {
    private final byte cmdId;

    protected PushMessage(byte cmdId) {
        this.cmdId = cmdId;
    }

    public byte getCmdId() {
        return cmdId;
    }
}
