/*
 * Base for presenters that keep the current account and react to incoming intents; each subclass
 * supplies handleIntent.
 */
package app.account;

import android.content.Intent;

import com.huawei.hwid.core.datatype.HwAccount;

public abstract class AccountPresenter {
    public HwAccount account;

    public abstract void handleIntent(Intent intent);

    protected AccountPresenter(HwAccount account) {
        this.account = account;
    }

    /**
     * A null argument is ignored, so the account held before stays in place.
     */
    public void updateAccount(HwAccount hwAccount) {
        if (hwAccount != null) {
            this.account = hwAccount;
            HwIdLog.debug("BasePresenter", "hwAccount == null" + (hwAccount == null), true);
        }
    }
}
