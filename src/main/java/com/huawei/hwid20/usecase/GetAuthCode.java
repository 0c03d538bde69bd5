/*
 * Sends a request for a verification code, choosing the request kind from the auth type in
 * RequestValues: phone in plain or V3 form, e-mail, or a security code. Each path builds a
 * BaseRequest with the site id given to the constructor. It wraps the request in a RequestTask
 * bound to the session of accountName on that site and runs it in the background through
 * RequestExecutor. GetAuthCodeCallback hands the result bundle on unchanged to the use case
 * callback and logs failMessage on error. RequestValues carries the inputs and can travel through
 * a Parcel.
 */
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

public class GetAuthCode extends UseCase<GetAuthCode.RequestValues> {

    /**
     * Set once by the constructor. Every request path calls setSiteId(siteId) and binds the task
     * session to accountName on siteId; only the plain phone path sends countryCode.
     */
    private String accountName;
    private String accountType;
    private int siteId;
    private String countryCode;
    /**
     * Written to the log by GetAuthCodeCallback.onError. It is package-private, so code in the
     * same package can set it.
     */
    String failMessage;

    /**
     * The account whose session the request goes out in, its account type, site and country.
     */
    public GetAuthCode(String accountName, String accountType, int siteId, String countryCode) {
        this.accountName = accountName;
        this.accountType = accountType;
        this.siteId = siteId;
        this.countryCode = countryCode;
    }

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        // The auth type is tested in the order phone, e-mail, token. An auth type that matches
        // none of them is only logged, so neither callback method runs and the caller gets no
        // result.
        String phoneNumber = requestValues.getPhoneNumber();
        if (requestValues.isPhoneType()) {
            // isBackendRequest selects the V3 request, which takes the channel (default "1") as
            // its login state instead of a verification flag.
            if (requestValues.isBackendRequest) {
                getAuthCodeByPhoneV3(phoneNumber, new GetAuthCodeCallback(context, true),
                        requestValues.channel);
            } else {
                getAuthCodeByPhone(accountName, phoneNumber, requestValues.needsVerification(),
                        new GetAuthCodeCallback(context, true));
            }
        } else if (requestValues.isEmailType()) {
            // userId and email come straight from RequestValues, and the auth type string is
            // passed on as the e-mail request type; the phone number read above is not used on
            // this path.
            getAuthCodeByAccount(requestValues.userId, requestValues.email, requestValues.authType,
                    requestValues.needsVerification(), new GetAuthCodeCallback(context, false));
        } else if (requestValues.isTokenType()) {
            // The token path sends the use case's own accountType, not anything from
            // RequestValues.
            getAuthCodeByToken(accountType, new GetAuthCodeCallback(context, false));
        } else {
            HwIdLog.info("GetAuthCode", "Unsupported account type", true);
        }


    }

    /**
     * Sends the phone number with countryCode and the verification flag. siteId goes both into the
     * request constructor and through setSiteId.
     */
    private void getAuthCodeByPhone(String userAccount, String phoneNumber, boolean needVerify,
            AuthCallbackBase authCallback) {

        HwIdLog.info("GetAuthCode", "getAuthCodeByPhone mSiteId: " + siteId, true);
        BaseRequest request = new PhoneAuthCodeRequest(context,
                countryCode, userAccount, accountType, phoneNumber, siteId, needVerify);
        request.setSiteId(siteId);
        RequestTask requestTask = new RequestTask.Builder(context,
                request, authCallback).withSession(accountName, siteId).build();
        RequestExecutor.getInstance(context).executeBackground(requestTask);
    }

    /**
     * Unlike the plain phone path, this one takes the channel in place of the verification flag
     * and sends no country code.
     */
    private void getAuthCodeByPhoneV3(String phoneNumber,
            AuthCallbackBase authCallback, String channel) {
        HwIdLog.info("GetAuthCode", "getAuthCodeByPhoneV3 mSiteId: " + siteId, true);
        // The request reads the device's own PLMN, so none is given here.
        BaseRequest request = new GetSmsCodeV3Request(context,
                accountName, phoneNumber, null, siteId, channel, accountType);
        request.setSiteId(siteId);
        RequestTask requestTask = new RequestTask.Builder(context,
                request, authCallback).withSession(accountName, siteId).build();
        RequestExecutor.getInstance(context).executeBackground(requestTask);

    }

    /**
     * emailReqType is the raw auth type string, "1" or "5" when reached from executeUseCase.
     */
    private void getAuthCodeByAccount(String userId, String email, String emailReqType,
            boolean needVerify, AuthCallbackBase authCallback) {
        BaseRequest request = new EmailAuthCodeRequest(context, userId, accountName, accountType, email,
                emailReqType, needVerify);
        request.setSiteId(siteId);
        RequestTask requestTask = new RequestTask.Builder(context,
                request, authCallback).withSession(accountName, siteId).build();
        RequestExecutor.getInstance(context).executeBackground(requestTask);
    }

    /**
     * Asks for a security code by type alone; the account is identified only through accountName
     * in the request and in the task session.
     */
    private void getAuthCodeByToken(String type, AuthCallbackBase authCallbackBase) {
        BaseRequest request = new GetSecurityCodeRequest(context, accountName, type);
        request.setSiteId(siteId);
        RequestTask requestTask = new RequestTask.Builder(context,
                request, authCallbackBase).withSession(accountName, siteId).build();
        RequestExecutor.getInstance(context).executeBackground(requestTask);
    }

    /**
     * An inner class, so it reads failMessage and the use case callback of the enclosing
     * GetAuthCode instance.
     */
    class GetAuthCodeCallback extends AuthCallbackBase {

        /**
         * The field initializer runs when the callback object is built inside executeUseCase. A
         * use case callback set after that point is not seen by this request.
         */
        private UseCase.UseCaseCallback callback = getUseCaseCallback();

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
     * authType "2" or "6" (phone), "1" or "5" (e-mail; also sent as the e-mail request type) and
     * "-1" (security code) select the three request groups. needsVerification, isBackendRequest
     * and channel default to false, false and "1".
     */
    public static final class RequestValues extends UseCase.RequestValues {

        private String userId;
        private String phoneNumber;
        private String email;
        private String authType;
        private boolean needsVerification = false;
        boolean isBackendRequest = false;
        /**
         * Neither public constructor sets channel, so it stays "1" unless the Parcel constructor
         * or code in the same package changes it.
         */
        String channel = "1";

        public RequestValues(String userId, String phoneNumber, String email, String authType,
                boolean needsVerification, boolean isBackendRequest) {
            this.userId = userId;
            this.phoneNumber = phoneNumber;
            this.email = email;
            this.authType = authType;
            this.needsVerification = needsVerification;
            this.isBackendRequest = isBackendRequest;
        }

        /**
         * Reads the fields in exactly the order writeToParcel writes them. The two booleans travel
         * as ints: 1 reads back as true and any other value as false.
         */
        protected RequestValues(Parcel in) {
            userId = in.readString();
            phoneNumber = in.readString();
            email = in.readString();
            authType = in.readString();
            needsVerification = in.readInt() == 1;
            isBackendRequest = in.readInt() == 1;
            channel = in.readString();
        }

        boolean needsVerification() {
            return needsVerification;
        }

        String getPhoneNumber() {
            return phoneNumber;
        }

        /**
         * Calls equals on authType, so authType must be non-null before any of these type checks
         * runs.
         */
        private boolean isPhoneType() {
            return authType.equals("2") || authType.equals("6");
        }

        private boolean isEmailType() {
            return authType.equals("1") || authType.equals("5");
        }

        private boolean isTokenType() {
            return authType.equals("-1");
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(userId);
            dest.writeString(phoneNumber);
            dest.writeString(email);
            dest.writeString(authType);
            // Booleans are stored as 1 or 0 so the Parcel constructor can rebuild them with == 1.
            dest.writeInt(needsVerification ? 1 : 0);
            dest.writeInt(isBackendRequest ? 1 : 0);
            dest.writeString(channel);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * createFromParcel and newArray delegate to the typed helpers.
         */
        public static final Parcelable.Creator<RequestValues> CREATOR
                = new Parcelable.Creator() {
            public RequestValues parseParcel(Parcel in) {
                return new RequestValues(in);
            }

            public RequestValues[] createArray(int size) {
                return new RequestValues[size];
            }

            // The return type is Object because the anonymous class implements the raw Creator
            // interface; the typed helpers do the real work.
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
