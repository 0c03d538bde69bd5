/*
 * Stand-in for the vendor SSL kit's secure trust manager: the JDK's default checks, as in
 * AppX509TrustManager.
 */
package app.account;

import android.content.Context;

import java.security.GeneralSecurityException;

public class SecureTrustManager extends AppX509TrustManager {
    public SecureTrustManager(Context context) throws GeneralSecurityException {
        super(context);
    }
}
