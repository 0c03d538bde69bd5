/*
 * Reads the secure setting "user_experience_involved" and returns true only when it equals 1. A
 * missing setting or an exception gives the default 0, and so false; the value read is logged at
 * debug level.
 */
package app.account;

import android.content.Context;
import android.provider.Settings;

public class ExperienceSettings {
    private static final String tag = ExperienceSettings.class.getSimpleName();

    protected static boolean isUserExperienceEnabled(Context context) {
        int experience = 0;
        try {
            experience = Settings.Secure.getInt(context.getContentResolver(), "user_experience_involved", 0);
        } catch (Exception e) {
            HwIdLog.warn(tag, "setOpenUserExperienceInvolved(Context context) exception", true);
        }
        HwIdLog.debug(tag, "experience = " + experience, true);
        return 1 == experience;
    }
}
