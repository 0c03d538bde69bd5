package app.account;

import android.content.Context;

import com.huawei.hwid.core.datatype.HwAccount;

import java.util.ArrayList;

/**
 * 帐号存储接口
 *
 */
public interface AccountStorage {
    /**
     * 获取Account
     *
     * @param context 上下文
     * @param userId  用户标识
     * @param appID   APPID
     * @return 帐号
     */
    HwAccount getAccount(Context context, String userId, String appID);

    /**
     * 获取用户帐号信息
     *
     * @param context 上下文
     * @param userID  userID
     * @param userName userName
     * @param loginType loginType
     * @param isRequestDb isRequestDb
     * @return 用户帐号信息
     */
    String getLoginValue(Context context, String userID, String userName,
                         boolean loginType, boolean isRequestDb);

    /**
     * 获取所有的帐号信息
     *
     * @param context 上下文
     * @param appId   appId
     * @return arrayList
     */
    ArrayList<HwAccount> getAccounts(Context context, String appId);


    /**
     * 保存帐号
     *
     * @param context 上下文
     * @param account Account
     * @return boolean
     */
    boolean saveAccount(Context context, HwAccount account);

    /**
     * setIsoCountryCode
     *
     * @param context 上下文
     * @param accountName 帐号名
     * @param isoCountryCode 字段值
     */
    void setIsoCountryCode(Context context, String accountName, String isoCountryCode);

    /**
     * 更新某个账号的字段
     *
     * @param context 上下文
     * @param accountName 帐号名
     * @param serviceToken 值
     */
    void setServiceToken(Context context, String accountName, String serviceToken);

    /**
     * 设置用户字段
     *
     * @param context 上下文
     * @param accountName 帐号名
     * @param serviceCountryCode 字段值
     */
    void setServiceCountryCode(Context context, String accountName, String serviceCountryCode);

    /**
     * 设置用户帐号
     *
     * @param context 上下文
     * @param type    类型
     * @param userId  用户标识
     * @param value   value
     */
    void setAccountValue(Context context, String type, String userId, String value);

    /**
     * setNickName
     *
     * @param context 上下文
     * @param accountName 帐号名
     * @param nickName 字段值
     */
    void setNickName(Context context, String accountName, String nickName);

    /**
     * Removes the account asynchronously; the callback runs when AccountManager is done.
     *
     * @param context 上下文
     * @param accountName 帐号名
     * @param appID   APPID
     * @param callback AccountOperationCallback
     */
    void removeAccount(Context context, String accountName, String appID, AccountOperationCallback callback);

    /**
     * The account's token flag: "1" after a token error, "0" after a login.
     */
    void setAccountFlag(Context context, String accountName, String flag);

    String getAccountFlag(Context context, String accountName);

    String getServiceToken(Context context, String accountName, String accountType);

    void saveServiceToken(Context context, String accountName, String accountType, String serviceToken);

    /**
     * getStoredValue
     *
     * @param context      上下文
     * @param userId       用户标识
     * @param storNickName storNickName
     * @return String
     */
    String getStoredValue(Context context, String userId, String storNickName);

    /**
     * Unlike getStoredValue and getLoginValue, this takes only the user id with no name argument.
     */
    String getUserValue(Context context, String userId);
}
