/*
 * Holds an operation result as a mutable object. The constructor sets only the result code,
 * leaving errorCode at 0 and failInfo null until setResultInfo replaces all three. getResultInfo
 * formats them as [resultCode:X, errorCode:Y, failInfo:Z] and prints null when failInfo is
 * missing.
 */
package com.huawei.hms.auth.scope.bean;

public class ResultInfo {
    private int resultCode;

    private int errorCode;

    private String failInfo;

    public ResultInfo(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setResultInfo(int resultCode, int errorCode, String failInfo) {
        this.resultCode = resultCode;
        this.errorCode = errorCode;
        this.failInfo = failInfo;
    }

    public int getResultCode() {
        return resultCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getFailInfo() {
        return failInfo;
    }

    public void setFailInfo(String failInfo) {
        this.failInfo = failInfo;
    }

    public String getResultInfo() {
        String result = "[resultCode:" + resultCode;
        result += ", errorCode:" + errorCode;
        result += ", failInfo:" + failInfo +"]";
        return result;
    }
}
