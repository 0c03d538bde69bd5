package app.account;

import android.content.Intent;
import android.os.Bundle;

public interface ActivityCallback {
    void onBundleReceived(Bundle bundle);

    void onDismiss();

    void onResultCode(int i, Intent intent);

    void onResultIntent(int i, Intent intent);

    void onShow();
}
