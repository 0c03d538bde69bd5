package app.account;

/**
 * 字符串键值对实体类
 */
public class KeyValuePair {
    /**
     * 键
     */
    private String key = "";

    /**
     * 值
     */
    private String value = "";
}
