/*
 * Decides whether an installed package's signing digests are accepted and reports the answer
 * through a SignCheckCallback. checkSign computes the package's certificate digest and
 * fingerprint, then compares them on a new thread with the list cached in AppSignPreferences, and
 * a package signed like this app also passes. If both checks fail and an online check was asked
 * for, it requests "AppSigned-<package>" from the server and caches the list when it matches;
 * otherwise it reports a mismatch.
 */
package app.account;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hwid.core.datatype.HwAccount;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

public class SignatureChecker {
    private static final String TAG = SignatureChecker.class.getSimpleName();
    /**
     * Certificate digest of the checked package, filled in by loadLocalSigns; it stays "" if
     * computing the digest throws.
     */
    private String localSignDigest = "";
    private String localFingerprintDigest = "";
    private String packageName = "";
    private SignCheckCallback resultCallback = null;
    private Context context = null;
    /**
     * Decides the outcome only when the server request fails: true reports a mismatch, and false
     * lets the package pass.
     */
    private boolean force = true;
    /**
     * Zero means no site was given; fetchSignFromServer then takes the logged-in account's site
     * and stores it here for later requests.
     */
    private int siteId = 0;

    /**
     * Runs the offline check away from the caller's thread, so both of its outcomes reach the
     * callback on this new thread.
     */
    class LocalCheckThread extends Thread {
        private SignCheckCallback callback;

        public LocalCheckThread(SignCheckCallback signCheckCallback) {
            this.callback = signCheckCallback;
        }

        @Override
        public void run() {
            // Reads the list saved by an earlier successful online match; when nothing is stored
            // the result is "", and matchSign then returns false.
            String serverSigns = SignatureChecker.this.loadSign(SignatureChecker.this.packageName);
            if (SignatureChecker.this.matchSign(SignatureChecker.this.localSignDigest, SignatureChecker.this.localFingerprintDigest, serverSigns)) {
                HwIdLog.debug(SignatureChecker.TAG, "LocalCheckThread onSignMatched ", true);
                this.callback.onSignMatched(new Bundle());
            } else {
                HwIdLog.debug(SignatureChecker.TAG, "LocalCheckThread onSignNotMatched ", true);
                // The checked package is signed like this app itself
                if (SignatureChecker.this.isSignedLikeThisApp()) {
                    HwIdLog.debug(SignatureChecker.TAG, "match myself", true);
                    this.callback.onSignMatched(new Bundle());
                    return;
                }
                HwIdLog.debug(SignatureChecker.TAG, "not match myself", true);
                this.callback.onSignNotMatched(new Bundle());
            }
        }
    }

    /**
     * Receives the server's answer to the AppSigned request and turns it into the final outcome on
     * resultCallback.
     */
    class ResourceCallback extends AuthCallbackBase {
        public ResourceCallback(Context context) {
            super(context);
        }

        @Override
        public void onSuccess(Bundle result) {
            HwIdLog.debug("GetResourceCallBack", "GetResourceCallBack execute success", true);
            String serverSigns = result.getString("ResourceContent");
            if (SignatureChecker.this.matchSign(SignatureChecker.this.localSignDigest, SignatureChecker.this.localFingerprintDigest, serverSigns)) {
                HwIdLog.debug(SignatureChecker.TAG, "online onSignMatched ", true);
                // The caller is notified before the list is saved, and the saved list lets a later
                // offline check pass without the server.
                SignatureChecker.this.resultCallback.onSignMatched(result);
                SignatureChecker.this.saveSign(SignatureChecker.this.packageName, serverSigns);
                return;
            }
            // On a mismatch, the bundle gets the server list, both local digests and the marker
            // "request success", which separates a failed match from a failed request.
            result.putString("ServerSignDig", serverSigns);
            result.putString("LocalSignDig", SignatureChecker.this.localSignDigest);
            result.putString("LocalFingerprinterDig", SignatureChecker.this.localFingerprintDigest);
            result.putString("LocalError", "request success");
            SignatureChecker.this.resultCallback.onSignNotMatched(result);
        }

        @Override
        public void onError(Bundle result) {
            if (result.getParcelable("requestError") != null) {
                HwIdLog.error("GetResourceCallBack", "GetResourceCallBack execute error:", true);
            }
            HwIdLog.error("GetResourceCallBack", "mForce=" + SignatureChecker.this.force, true);
            if (SignatureChecker.this.force) {
                SignatureChecker.this.resultCallback.onSignNotMatched(result);
            } else {
                SignatureChecker.this.resultCallback.onSignMatched(result);
            }
        }
    }

    /**
     * Only the application context is kept, and mandatory becomes force, which matters only when
     * the server request fails.
     */
    public SignatureChecker(Context context, String packageName, boolean mandatory, int siteId, SignCheckCallback callback) {
        this.context = context.getApplicationContext();
        this.resultCallback = callback;
        this.packageName = packageName;
        this.force = mandatory;
        this.siteId = siteId;
    }

    /**
     * If the digest computation throws, neither field is updated, because the fingerprint line is
     * never reached; getSignFingerprint itself declares neither checked exception.
     */
    private void loadLocalSigns() {
        try {
            this.localSignDigest = SignUtils.toDigest(SignUtils.getSignatureBytes(this.context, this.packageName));
            this.localFingerprintDigest = getSignFingerprint(this.packageName);
        } catch (NoSuchAlgorithmException e) {
            HwIdLog.error(TAG, "getLocalAppSigns NoSuchAlgorithmException ", true);
        } catch (UnsupportedEncodingException e) {
            HwIdLog.error(TAG, "getLocalAppSigns UnsupportedEncodingException ", true);
        }
    }

    /**
     * Local digests are computed on the calling thread before the check thread starts. With
     * checkOnline false, a failed offline check reports a mismatch with an empty bundle; otherwise
     * the server is asked and ResourceCallback gives the result.
     */
    public void checkSign(boolean checkOnline) {
        loadLocalSigns();
        LocalCheckThread thread = new LocalCheckThread(new SignCheckCallback() {
            @Override
            public void onSignMatched(Bundle result) {
                SignatureChecker.this.resultCallback.onSignMatched(new Bundle());
            }

            @Override
            public void onSignNotMatched(Bundle result) {
                if (checkOnline) {
                    SignatureChecker.this.fetchSignFromServer(SignatureChecker.this.context, SignatureChecker.this.packageName);
                } else {
                    SignatureChecker.this.resultCallback.onSignNotMatched(new Bundle());
                }
            }
        });
        thread.start();
    }

    /**
     * Digest of this app's own signature, computed the same way as the checked package's digest,
     * or "" when computation fails.
     */
    private String getOwnSignDigest() {
        String signDigest = "";
        try {
            return SignUtils.toDigest(SignUtils.getSignatureBytes(this.context, this.context.getPackageName()));
        } catch (NoSuchAlgorithmException e) {
            HwIdLog.error(TAG, "getLocalAppSigns NoSuchAlgorithmException ", true);
            return signDigest;
        } catch (UnsupportedEncodingException e) {
            HwIdLog.error(TAG, "getLocalAppSigns UnsupportedEncodingException ", true);
            return signDigest;
        }
    }

    private String getOwnFingerprintDigest() {
        return getSignFingerprint(this.context.getPackageName());
    }

    /**
     * A null from PackageUtils becomes "", so callers can call equals on the result.
     */
    private String getSignFingerprint(String packageName) {
        String sig = PackageUtils.getSignatureHash(this.context, packageName);
        return sig == null ? "" : sig;
    }

    /**
     * Passes when either the certificate digest or the fingerprint equals this app's own.
     */
    private boolean isSignedLikeThisApp() {
        return getOwnSignDigest().equals(this.localSignDigest) || getOwnFingerprintDigest().equals(this.localFingerprintDigest);
    }

    // raw is a comma separated list of accepted digests
    private boolean matchSign(String signDigest, String fingerprintDigest, String raw) {
        // An entry must equal one of the two local digests exactly. For example, raw "AAA,BBB"
        // with signDigest "BBB" matches, but an entry with a trailing space would not. An empty
        // signDigest or an empty list always fails.
        if (!TextUtils.isEmpty(signDigest) && !TextUtils.isEmpty(raw)) {
            for (String s : raw.split("\\,")) {
                if (signDigest.equals(s) || fingerprintDigest.equals(s)) {
                    return true;
                }
            }
            return false;
        }
        HwIdLog.error(TAG, "checkSign raw was empty", true);
        return false;
    }

    private void fetchSignFromServer(Context context, String packageName) {
        HwIdLog.debug(TAG, "getSignFromServer", true);
        ResourceCallback callback = new ResourceCallback(context);
        ResourceRequest request = new ResourceRequest(context, "AppSigned-" + packageName, null);
        // With site 0 and a logged-in account, the account's site is used; with no logged-in
        // account, 0 is sent.
        if (this.siteId == 0) {
            HwAccount loginAccount = AccountMemCache.getInstance(this.context).getLoginAccount();
            if (loginAccount != null) {
                this.siteId = loginAccount.getSiteId();
            }
        }
        request.setSiteId(this.siteId);
        RequestExecutor.getInstance(context).executeSerial(new RequestTask.Builder(context, request, callback).build());
    }

    private void saveSign(String packageName, String signs) {
        HwIdLog.debug(TAG, "save*i*gn*ales", true);
        // An empty server list is not written, so any list already cached stays in place.
        if (!TextUtils.isEmpty(signs)) {
            AppSignPreferences.getInstance(this.context).putString(packageName, signs);
        }
    }

    private String loadSign(String packageName) {
        HwIdLog.debug(TAG, "get*i*gn*ales", true);
        return AppSignPreferences.getInstance(this.context).getValidString(packageName, "");
    }
}
