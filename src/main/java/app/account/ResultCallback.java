/*
 * Receives an outcome: a result Bundle on success, or an ErrorStatus on failure.
 */
package app.account;

import android.os.Bundle;

import com.huawei.hwid.core.helper.handler.ErrorStatus;

public interface ResultCallback {

    void onSuccess(Bundle result);

    void onFailure(ErrorStatus error);

}
