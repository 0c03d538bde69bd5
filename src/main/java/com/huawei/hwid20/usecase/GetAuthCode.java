package com.huawei.hwid20.usecase;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.hwid20.UseCase;

import app.account.AuthCallbackBase;
import app.account.BaseRequest;
import app.account.EmailAuthCodeRequest;
import app.account.GetSecurityCodeRequest;
import app.account.GetSmsCodeV3Request;
import app.account.HwIdLog;
import app.account.PhoneAuthCodeRequest;
import app.account.RequestExecutor;
import app.account.RequestTask;

/**
 * Sends an auth code request chosen by the request's authType. Every request is tagged with siteId
 * and a session keyed by accountName and siteId, runs in the background, and reports through
 * getCallback().
 */
public class GetAuthCode extends UseCase<GetAuthCode.RequestValues> {

    private String accountName;
    private String accountType;
    private int siteId;
    private String countryCode;
    String failMessage;

    @Override
    protected void executeRequest(RequestValues requestValues) {
        String accountName = requestValues.getAccountName();
        String phoneNumber = requestValues.getPhoneNumber();
        if (requestValues.isEmailType()) {
            // isBackendRequest selects the V3 request. That request takes the channel (default
            // "1") and the email value instead of a verification flag.
            if (requestValues.isBackendRequest) {
                getAuthCodeByPhoneV3(accountName, new GetAuthCodeCallback(context, true),
                        requestValues.channel);
            } else {
                getAuthCodeByPhone(accountName, phoneNumber, requestValues.needsVerification(),
                        new GetAuthCodeCallback(context, true));
            }
        } else if (requestValues.isPhoneType()) {
            getAuthCodeByAccount(requestValues.getSiteDomain(), accountName,
                    phoneNumber, requestValues.needsVerification(), new GetAuthCodeCallback(context, false));
        } else if (requestValues.isTokenType()) {
            getAuthCodeByToken(phoneNumber, new GetAuthCodeCallback(context, false));
        } else {
            HwIdLog.info("GetAuthCode", "Unsupported account type", true);
        }


    }

    private void getAuthCodeByPhone(String userAccount, String phoneNumber, boolean needVerfity,
            AuthCallbackBase authCallback) {

        HwIdLog.info("GetAuthCode", "getAuthCodeByPhone mSiteId: " + siteId, true);
        BaseRequest request = new PhoneAuthCodeRequest(context,
                countryCode, userAccount, accountType, phoneNumber, siteId, needVerfity);
        request.setSiteId(siteId);
        RequestTask requestTask = new RequestTask.Builder(context,
                request, authCallback).withSession(accountName, siteId).build();
        RequestExecutor.getInstance(context).executeBackground(requestTask);
    }

    /**
     * The email is read from the current request values rather than passed in, so this may only
     * run from executeRequest.
     */
    private void getAuthCodeByPhoneV3(String userAccount,
            AuthCallbackBase authCallback, String channel) {
        HwIdLog.info("GetAuthCode", "getAuthCodeByPhoneV3 mSiteId: " + siteId, true);
        BaseRequest request = new GetSmsCodeV3Request(context,
                countryCode, userAccount, accountType, siteId, channel,
                ((RequestValues) getRequestValues()).email);
        request.setSiteId(siteId);
        RequestTask requestTask = new RequestTask.Builder(context,
                request, authCallback).withSession(accountName, siteId).build();
        RequestExecutor.getInstance(context).executeBackground(requestTask);

    }

    private void getAuthCodeByAccount(String utcOffset, String countryCode,
            String phoneNumber, boolean needVerify, AuthCallbackBase authCallback) {
        BaseRequest request = new EmailAuthCodeRequest(context, utcOffset, accountName, phoneNumber,
                countryCode, accountType, needVerify);
        request.setSiteId(siteId);
        RequestTask requestTask = new RequestTask.Builder(context,
                request, authCallback).withSession(accountName, siteId).build();
        RequestExecutor.getInstance(context).executeBackground(requestTask);
    }

    private void getAuthCodeByToken(String type, AuthCallbackBase authCallbackBase) {
        BaseRequest request = new GetSecurityCodeRequest(context, accountName, type);
        request.setSiteId(siteId);
        RequestTask requestTask = new RequestTask.Builder(context,
                request, authCallbackBase).withSession(accountName, siteId).build();
        RequestExecutor.getInstance(context).executeBackground(requestTask);
    }

    class GetAuthCodeCallback extends AuthCallbackBase {

        /**
         * The callback is captured when this object is built, that is, when the request starts.
         */
        private UseCase.UseCaseCallback callback = getCallback();

        public GetAuthCodeCallback(Context context, boolean validateOverseaPhone) {
            super(context);
        }

        @Override
        public void onSuccess(Bundle bundle) {
            callback.onSuccess(bundle);
        }

        @Override
        public void onError(Bundle bundle) {
            HwIdLog.info("GetAuthCode", failMessage, true);
            callback.onError(bundle);
        }
    }

    /**
     * authType "2" or "6", "1" or "5", and "-1" select the three request groups.
     * needsVerification, isBackendRequest and channel default to false, false and "1".
     */
    public static final class RequestValues extends UseCase.RequestValues {

        private String siteDomain;
        private String phoneNumber;
        private String email;
        private String authType;
        private boolean needsVerification = false;
        boolean isBackendRequest = false;
        String channel = "1";

        protected RequestValues(Parcel in) {
        }

        String getSiteDomain() {
            return phoneNumber;
        }

        boolean needsVerification() {
            return needsVerification;
        }

        String getAccountName() {
            return siteDomain;
        }

        String getPhoneNumber() {
            return email;
        }

        private boolean isEmailType() {
            return authType.equals("2") || authType.equals("6");
        }

        private boolean isPhoneType() {
            return authType.equals("1") || authType.equals("5");
        }

        private boolean isTokenType() {
            return authType.equals("-1");
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Instances are created through the Parcel constructor; createFromParcel and newArray
         * delegate to the typed helpers.
         */
        public static final Parcelable.Creator<RequestValues> CREATOR
                = new Parcelable.Creator() {
            public RequestValues parseParcel(Parcel in) {
                return new RequestValues(in);
            }

            public RequestValues[] createArray(int size) {
                return new RequestValues[size];
            }

            @Override
            public Object createFromParcel(Parcel in) {
                return parseParcel(in);
            }

            @Override
            public Object[] newArray(int size) {
                return createArray(size);
            }
        };
    }
}
