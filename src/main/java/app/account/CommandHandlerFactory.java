/*
 * Maps a received message's command id byte to a handler class and creates a fresh handler for
 * each message by reflection. Ids without a mapping, and failed instantiation, give null, and
 * failures are logged as a warning.
 */
package app.account;

import android.annotation.SuppressLint;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class CommandHandlerFactory {

    @SuppressLint("UseSparseArrays")
    private static Map<Byte, Class> handlerClasses = new HashMap<>();

    static {
        // command id -> handler class
        handlerClasses.put((byte) 65, RegisterResultHandler.class);
        handlerClasses.put((byte) 68, PushMessageHandler.class);
        handlerClasses.put((byte) 67, DecoupledTokenHandler.class);

        // Replaced with a read-only view after filling, so any later put call throws.
        handlerClasses = Collections.unmodifiableMap(handlerClasses);
    }

    public static CommandHandler createHandler(PushMessage reqMsg) {

        CommandHandler commandHandler = null;
        byte cmd = reqMsg.getCmdId();
        try {
            // newInstance needs an accessible no-argument constructor. A failure is caught below
            // and null is returned, so callers must check for null.
            commandHandler = handlerClasses.containsKey(cmd) ? (CommandHandler) Objects.requireNonNull(handlerClasses.get(cmd)).newInstance() : null;
        } catch (IllegalAccessException e) {
            LogFacade.warn("PushLogAC3201", "new instance IllegalAccessException for receive cmd " + CommonUtils.byteToHex(cmd));
        } catch (InstantiationException e) {
            LogFacade.warn("PushLogAC3201", "new instance InstantiationException for receive cmd " + CommonUtils.byteToHex(cmd));
        } catch (NullPointerException e) {
            LogFacade.warn("PushLogAC3201", "new instance NullPointerException for receive cmd " + CommonUtils.byteToHex(cmd));
        }
        return commandHandler;
    }
}
