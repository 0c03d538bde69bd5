/*
 * Gathers the app's drawable, layout and string resource IDs into nested constant holders, so
 * other code refers to them by role and not by resource name.
 */
package app.account;

import com.huawei.hwid.R;

/**
 * 资源id
 */
public final class ResourceIds {
    /**
     * Drawable ID
     */
    public static final class DrawableIds {
        public static final int bannerDrawable = R.drawable.ic_cloud_3d;

        public static final int buttonDrawable = R.drawable.ic_launcher;

        public static final int iconDrawable = R.drawable.ic_manager;
    }

    /**
     * Layout ID
     */
    public static final class LayoutIds {
        public static final int accountLayout = R.layout.account_auth_panel_three_button;
        public static final int loginLayout = R.layout.login_auth_panel_three_button;
        /**
         * The sign-in and sign-out roles point at the main and activity_manager layouts, not at
         * layouts named after them.
         */
        public static final int signInLayout = R.layout.main;
        public static final int signOutLayout = R.layout.activity_manager;
    }

    /**
     * StringIds
     */
    public static final class StringIds {
        public static final int titleString = R.string.app_name;
    }
}
