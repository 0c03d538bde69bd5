package app.account;

import android.content.Intent;
import android.os.Bundle;

public interface ActivityCallback {
    void onBundleReceived(Bundle bundle);

    void onDismiss();

    void onResultCode(int resultCode, Intent intent);

    void onResultIntent(int requestCode, Intent intent);

    void onShow();
}
