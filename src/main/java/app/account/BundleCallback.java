/*
 * Single-method callback through which a result Bundle is handed to its implementer.
 */
package app.account;

import android.os.Bundle;

public interface BundleCallback {
    void onResult(Bundle bundle);
}
