/*
 * Implements UpgradeListener for a database version change. When the new version is higher and
 * DeviceUtils.shouldUpdateVipDb agrees, it reads the service token of the first car-type account
 * from account storage and writes it back through the same storage.
 */
package app.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public class DbUpgradeHelper implements UpgradeListener {

    @Override
    public void onUpgrade(Context context, int oldVersion, int newVersion) {
        // Equal versions are also treated as an error, and nothing is updated.
        if (oldVersion >= newVersion) {
            HwIdLog.error("DBGrade", "newVersion is less then oldVersion, onUpgrade error", true);
        } else {
            if (DeviceUtils.shouldUpdateVipDb(context)) {
                HwIdLog.info("DBGrade", "update vip databse when version update", true);
                this.updateStToDb(context);
            }

        }
    }

    // Re-saves the stored token of the first car account to the database
    private void updateStToDb(Context context) {
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.huawei.hwid.car");
        // With no car-type account, nothing is read or written.
        if (accounts != null && accounts.length > 0) {
            String token = AccountStorageProvider.getAccountStorage(context).getServiceToken(context, accounts[0].name, "com.huawei.hwid.car");
            HwIdLog.info("DBGrade", "updateHwIDST saveToDB", true);
            AccountStorageProvider.getAccountStorage(context).saveServiceToken(context, accounts[0].name, "com.huawei.hwid.car", token);
        }

    }
}
