package app.account;

import android.os.Bundle;

/**
 * 签名校验回调接口
 *
 */
public interface SignCheckCallback {
    /**
     * 验证一致
     *
     * @param data 数据
     */
    void onSignMatched(Bundle data);

    /**
     * 验证不一致的回调
     */
    void onSignNotMatched(Bundle data);
}
