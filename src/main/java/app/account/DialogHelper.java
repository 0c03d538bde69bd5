/*
 * Builds the themed alert dialogs and window setup that the account screens use. Every builder
 * takes the fixed alert theme from getAlertDialogTheme. buildAlertDialog(int…),
 * buildOverloadDialog and buildFailDialog all go through buildErrorDialog and differ only in how
 * the message text is picked; buildErrorDialog attaches finishListener, so its OK press can close
 * the hosting Activity. Once a dialog exists, prepareDialog, setDialogFlags and
 * setDialogDismissEnabled adjust it, and dismissDialogs closes a shared list of dialogs. All
 * methods are static, and the class keeps no state apart from the public useActionBar field.
 */
package app.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.huawei.hwid.R;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Themes, toasts and the alert dialogs the account screens show (errors, confirmations), and the
 * switch that keeps a dialog open after its button is pressed.
 */
public final class DialogHelper {
    private static final String TAG = "DialogHelper";

    /** The screens show the theme's action bar (title, up button). */
    public static boolean useActionBar = true;

    private DialogHelper() {
    }

    /**
     * The context is ignored, so every caller gets the same light theme with a dark action bar.
     */
    public static int getThemeResId(Context context) {
        return android.R.style.Theme_DeviceDefault_Light_DarkActionBar;
    }

    /**
     * This also ignores the context, so every dialog built here shares one alert theme.
     */
    public static int getAlertDialogTheme(Context context) {
        return android.R.style.Theme_DeviceDefault_Light_Dialog_Alert;
    }

    public static void applyTheme(Activity activity) {
        activity.setTheme(getThemeResId(activity));
    }

    public static void showToast(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    /** A screen of the setup wizard: drawn under translucent system bars. */
    public static void setupWindow(Activity activity) {
        // The flags are only added here, never cleared, so the window stays translucent for the
        // rest of the Activity's life.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }

    /** A builder with the message (resource id, or none for 0) and the title (null for none). */
    public static AlertDialog.Builder createAlertBuilder(Context context, int messageId, String title,
            boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, getAlertDialogTheme(context));
        // A messageId of 0 skips the message, so createAlertBuilder(ctx, 0, null, true) gives a
        // builder with neither message nor title.
        if (messageId != 0) {
            builder.setMessage(messageId);
        }
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        return builder.setCancelable(cancelable);
    }

    /** An error message with an OK button; finishActivity closes the screen when it is pressed. */
    public static AlertDialog.Builder buildErrorDialog(Context context, int titleId, String message,
            boolean finishActivity) {
        // The OK button always shows CS_i_known, and its listener finishes the screen only when
        // finishActivity is true and the context is an Activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, getAlertDialogTheme(context))
                .setMessage(message).setPositiveButton(R.string.CS_i_known, finishListener(context, finishActivity));
        // A titleId of 0 means no title; buildFailDialog always passes 0.
        if (titleId != 0) {
            builder.setTitle(titleId);
        }
        return builder;
    }

    public static AlertDialog.Builder buildAlertDialog(Context context, int messageId, int titleId,
            boolean finishActivity) {
        // The message resource is turned into text first. buildOverloadDialog passes a titleId of
        // 0 and false, so that dialog is untitled and never closes the screen.
        return buildErrorDialog(context, titleId, context.getString(messageId), finishActivity);
    }

    public static AlertDialog.Builder buildAlertDialog(Context context, String message, String title,
            String buttonText, DialogInterface.OnClickListener listener) {
        // Unlike the error builders, the caller supplies the button text and listener, and a null
        // or empty title leaves the dialog untitled.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, getAlertDialogTheme(context))
                .setMessage(message).setPositiveButton(buttonText, listener);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        return builder;
    }

    public static AlertDialog.Builder buildOverloadDialog(Context context) {
        return buildAlertDialog(context, R.string.hwid_overload_retrieve, 0, false);
    }

    public static AlertDialog.Builder buildFailDialog(Context context, String message, boolean finishActivity) {
        // A null or empty message is replaced by the generic unable-to-get-data text, so the
        // dialog never shows a blank body.
        return buildErrorDialog(context, 0, TextUtils.isEmpty(message)
                ? context.getString(R.string.CS_ERR_for_unable_get_data) : message, finishActivity);
    }

    private static DialogInterface.OnClickListener finishListener(final Context context, final boolean finish) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With a non-Activity context, such as the application context, the button only
                // closes the dialog.
                if (finish && context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        };
    }

    public static void prepareDialog(Dialog dialog) {
        // After this, a tap outside the dialog no longer closes it; a button press, or back when
        // the dialog is cancelable, still does.
        dialog.setCanceledOnTouchOutside(false);
    }

    public static void applyDialogStyle(AlertDialog dialog) {
        // Same as prepareDialog; no style of its own is applied.
        prepareDialog(dialog);
    }

    /** Keeps the password off screenshots and recent-apps thumbnails. */
    public static void setDialogFlags(AlertDialog dialog) {
        // getWindow can return null, and then no flag is set.
        Window window = dialog.getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * With enabled false, pressing a dialog button leaves the dialog open (the button's listener
     * decides when it closes); true restores the normal dismissal.
     */
    public static void setDialogDismissEnabled(Dialog dialog, boolean enabled) {
        if (dialog == null) {
            return;
        }
        // Dialog.dismiss() does nothing while the dialog does not count itself as showing.
        try {
            Field showing = Dialog.class.getDeclaredField("mShowing");
            showing.setAccessible(true);
            // Writing false makes later dismiss calls return early, including the one that follows
            // a button press; writing true lets them through again. A caller that passed false
            // must pass true before the dialog can close.
            showing.set(dialog, enabled);
        } catch (ReflectiveOperationException | RuntimeException e) {
            HwIdLog.warn(TAG, "setDialogDismissEnabled failed", true);
        }
    }

    public static void dismissDialogs(ArrayList<Dialog> dialogs) {
        // The loop and the clear() run while holding the list's own monitor, so code that changes
        // the list under the same lock cannot do so mid-loop.
        synchronized (dialogs) {
            for (Dialog dialog : dialogs) {
                // Null entries and dialogs that are already hidden are skipped, but every entry is
                // still removed by clear().
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
            dialogs.clear();
        }
    }

    public static void setAccessibilityText(View view, String text) {
        // A null view is ignored rather than causing an exception.
        if (view != null) {
            view.setContentDescription(text);
        }
    }
}
