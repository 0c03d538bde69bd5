/*
 * Callbacks an activity implements to receive a bundle and request results, and to show or hide
 * progress.
 */
package app.account;

import android.content.Intent;
import android.os.Bundle;

public interface ActivityCallback {
    void onBundleReceived(Bundle bundle);

    void showProgress();

    void onResultCode(int resultCode, Intent intent);

    void onResultIntent(int requestCode, Intent intent);

    void hideProgress();
}
