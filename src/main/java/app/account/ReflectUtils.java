/*
 * Both methods are static and stateless. A missing asset makes e throw an IOException from
 * AssetManager.open, and it passes straight to the caller.
 */
package app.account;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reflection shim that GrsUtils.getConfigContent goes through to open a shipped asset: resolve
 * hands back the class whose static e(AssetManager, String) opens the file. That is the only
 * entry the code uses, so the arguments select nothing.
 */
public final class ReflectUtils {
    private ReflectUtils() {
    }

    public static Object resolve(int index, char key, int flags) {
        return ReflectUtils.class;
    }

    public static InputStream e(AssetManager assets, String fileName) throws IOException {
        // The caller owns the returned stream and must close it.
        return assets.open(fileName);
    }
}
