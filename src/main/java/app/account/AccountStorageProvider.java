package app.account;

import android.content.Context;

/**
 *帐号存储接口
 *
 */
public abstract class AccountStorageProvider {
    /**
     *帐号存储实现
     *
     * @param context 上下文
     * @return 返回帐号管理类
     */
    public static AccountStorage getAccountStorage(Context context) {
        // Every AccountStorage handed out here is AccountDbManager's instance for the given
        // context.
        return AccountDbManager.getInstance(context);
    }
}
