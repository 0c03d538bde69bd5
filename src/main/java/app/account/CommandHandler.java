/*
 * Base for handlers that process one received push command message.
 */
package app.account;

import android.content.Context;

public abstract class CommandHandler {

    public abstract void handle(Context context, PushMessage reqMsg);

}
