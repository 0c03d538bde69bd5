package app.account;

import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;

/**
 * Shows a password field's text as dots (the platform's password transformation).
 */
public final class PasswordMaskTransformation {
    private PasswordMaskTransformation() {
    }

    public static TransformationMethod getInstance() {
        return PasswordTransformationMethod.getInstance();
    }
}
