/*
 * Supplies AES keys by numeric version and decrypts AES/CBC data with them through one shared
 * instance. Versions 4 and 5 go through loadKey, which caches a single key in memory and posts a
 * delayed main-thread message whose handler clears it. Versions 1 to 3 build a new key on every
 * call.
 */
package app.account;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.huawei.hms.app.CoreApplication;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public class AuthKeyCipher extends AesCipher {

    private static final AuthKeyCipher instance = new AuthKeyCipher();

    private SecretKey key;

    /**
     * Runs on the main looper and acts only on message code 1, which drops the cached key.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                clearKey();
            }
        }
    };

    private AuthKeyCipher() {
        super(getKeyVersion());
    }

    private static int getKeyVersion() {
        return 4;
    }

    public static AuthKeyCipher getInstance() {
        return instance;
    }

    /**
     * Always decrypts with the version 1 key and the caller's IV. A missing key or any
     * GeneralSecurityException gives an empty array instead of an exception, so an empty result
     * can also mean failure.
     */
    public byte[] decrypt(final byte[] ivBytes, final byte[] source) {
        final SecretKey secretKey = getKey(1);
        if (secretKey == null) {
            return new byte[0];
        }
        try {
            final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(ivBytes));
            return cipher.doFinal(source);
        } catch (final GeneralSecurityException e) {
            Logger.error("AESForAuth", "An error occurred while encrypting with AES.");
            return new byte[0];
        }
    }

    @Override
    protected SecretKey getKey(final int version) {
        final Context context = CoreApplication.getAppContext();
        // Versions 4 and 5 share the one cached field in loadKey, so whichever loads first is
        // returned for both until it is cleared; any version outside 1 to 5 gives null.
        switch (version) {
            case 1:
                return new BaseKeyBuilder().generateKey();
            case 2:
                return new PrefsKeyBuilder(context, "data2").generateKey();
            case 3:
                final String spName = "data3";
                return new KeystoreKeyBuilder(spName).generateKey();
            case 4:
                return loadKey(context, "data4",
                        new PrefsKeyBuilder(context, "data4.1"));
            case 5:
                return loadKey(context, "data5",
                        new KeystoreKeyBuilder("data5.1"));
            default:
                return null;
        }
    }

    private synchronized SecretKey loadKey(final Context context, final String preferenceKey,
                                           final SecretKeyGenerator fallbackKeyGenerator) {
        if (key == null) {
            key = new WrappedKeyBuilder(context, preferenceKey,
                    fallbackKeyGenerator).generateKey();
        }
        // 5秒后清除内存中的密钥
        final Message msg = Message.obtain(null, 1);
        // Removing the pending message before posting a new one restarts the window, so the key
        // stays cached until 5000 ms pass with no call.
        handler.removeMessages(1);
        handler.sendMessageDelayed(msg, 5000L);
        return key;
    }

    private synchronized void clearKey() {
        key = null;
    }
}
