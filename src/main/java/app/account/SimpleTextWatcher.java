/*
 * All three TextWatcher callbacks are empty, so a subclass overrides just the one it needs. A null
 * field is allowed and simply leaves the watcher unregistered.
 */
package app.account;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * A text watcher that registers itself on the field it is given; subclasses override only the
 * callbacks they need.
 */
public class SimpleTextWatcher implements TextWatcher {
    public SimpleTextWatcher(EditText editText) {
        if (editText != null) {
            editText.addTextChangedListener(this);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
