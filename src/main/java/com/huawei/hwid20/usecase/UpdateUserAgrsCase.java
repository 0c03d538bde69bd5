/*
 * Updates a user's agreement records in two serial network steps. executeUseCase stores the
 * RequestValues in a field and calls requestAgreements, which turns the agreement type or the
 * supplied agreement list into agreement codes and sends an AgreementRequest.
 * FetchAgreementsCallback reads the "new_agrs" list from the reply and converts it to an array
 * using a key built from session type and country. It then marks selected versions and sends an
 * AgreementUpdateRequest, whose outcome UpdateAgrsCallback passes to the use-case callback. Both
 * callbacks read the stored requestValues, so it must stay set until the second request finishes.
 */
package com.huawei.hwid20.usecase;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.huawei.hwid.core.datatype.AgreementVersion;
import com.huawei.hwid.core.datatype.HwAccount;
import com.huawei.hwid20.UseCase;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.account.AuthCallbackBase;
import app.account.AccountMemCache;
import app.account.AgreementRequest;
import app.account.AgreementUpdateRequest;
import app.account.HwIdLog;
import app.account.RequestExecutor;
import app.account.RequestTask;
import app.account.SiteCountryManager;

public class UpdateUserAgrsCase extends UseCase<UpdateUserAgrsCase.RequestValues> {
    /**
     * Set by executeUseCase and read later by FetchAgreementsCallback and the code-selection and
     * marking helpers; it is null until the use case runs.
     */
    UpdateUserAgrsCase.RequestValues requestValues;

    /**
     * Parcelable input for one update: the agreement type, the caller's agreement list, and the
     * session, country and account details that drive code selection and marking.
     */
    public static final class RequestValues extends UseCase.RequestValues {
        public static final Parcelable.Creator<RequestValues> CREATOR = new Parcelable.Creator<RequestValues>() {

            @Override
            public RequestValues createFromParcel(Parcel parcel) {
                return new RequestValues(parcel);
            }

            @Override
            public RequestValues[] newArray(int size) {
                return new RequestValues[size];
            }
        };
        /**
         * The values "1" and "3" pick fixed code lists in getAgreementCodes; any other value
         * derives the codes from mAgreements.
         */
        private String agreementType;
        private String appId;
        private String countryCode;
        private String deviceId;
        private HwAccount hwAccount;
        private List<AgreementVersion> mAgreements;
        /**
         * A value of 1, together with an empty userAccount, selects the wider code sets in
         * addCountryAgreements and addExtraAgreements.
         */
        private int mCountryFlag;
        /**
         * Compared with 1 when marking: id "10" gets a looked-up version only when this is 1.
         */
        private int mMode;
        private int mSessionType;
        private String userAccount;

        public int describeContents() {
            return 0;
        }

        /**
         * The field defaults are assigned first and then overwritten by the arguments. The
         * agreement list is copied into a fresh ArrayList, so later changes to the caller's list
         * do not reach this object, and a null list gives an empty one.
         */
        public RequestValues(String appId, int sessionType, String countryCode, int mode, String agreementType, String userAccount, String deviceId, int countryFlag, HwAccount hwAccount, List<AgreementVersion> agreements) {
            this.mMode = -1;
            this.mCountryFlag = 0;
            this.mAgreements = new ArrayList<>();
            this.appId = appId;
            this.mSessionType = sessionType;
            this.countryCode = countryCode;
            this.mMode = mode;
            this.agreementType = agreementType;
            this.userAccount = userAccount;
            this.deviceId = deviceId;
            this.mCountryFlag = countryFlag;
            this.hwAccount = hwAccount;
            this.mAgreements.clear();
            if (agreements != null) {
                this.mAgreements.addAll(agreements);
            }
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeString(this.appId);
            parcel.writeInt(this.mSessionType);
            parcel.writeString(this.countryCode);
            parcel.writeInt(this.mMode);
            parcel.writeString(this.agreementType);
            parcel.writeString(this.userAccount);
            parcel.writeString(this.deviceId);
            parcel.writeInt(this.mCountryFlag);
            parcel.writeParcelable(this.hwAccount, 0);
            parcel.writeList(this.mAgreements);
        }

        protected RequestValues(Parcel parcel) {
            this.mMode = -1;
            this.mCountryFlag = 0;
            this.mAgreements = new ArrayList<>();
            this.appId = parcel.readString();
            this.mSessionType = parcel.readInt();
            this.countryCode = parcel.readString();
            this.mMode = parcel.readInt();
            this.agreementType = parcel.readString();
            this.userAccount = parcel.readString();
            this.deviceId = parcel.readString();
            this.mCountryFlag = parcel.readInt();
            this.hwAccount = parcel.readParcelable(HwAccount.class.getClassLoader());
            // readList appends into the empty list created above and uses AgreementVersion's class
            // loader to rebuild each element.
            parcel.readList(this.mAgreements, AgreementVersion.class.getClassLoader());
        }
    }

    /**
     * Passes the outcome of the update request unchanged to the use-case callback it was given,
     * and logs only failures.
     */
    static class UpdateAgrsCallback extends AuthCallbackBase {
        private UseCase.UseCaseCallback callback;

        public UpdateAgrsCallback(Context context, UseCase.UseCaseCallback callback) {
            super(context);
            this.callback = callback;
        }

        @Override
        public void onSuccess(Bundle bundle) {
            this.callback.onSuccess(bundle);
        }

        @Override
        public void onError(Bundle bundle) {
            HwIdLog.info("UpdateUserAgrsCase", "updateUserAgrs onFail", true);
            this.callback.onError(bundle);
        }
    }

    /**
     * Non-static so it can read the outer requestValues and call the outer helpers. On success it
     * starts the second request; on failure it reports to the use-case callback and the flow
     * stops.
     */
    class FetchAgreementsCallback extends AuthCallbackBase {
        public FetchAgreementsCallback(Context context) {
            super(context);
        }

        @Override
        public void onError(Bundle bundle) {
            UpdateUserAgrsCase.this.getUseCaseCallback().onError(bundle);
        }

        @Override
        public void onSuccess(Bundle bundle) {
            // The key comes from the stored session type: for example, session 1 with country code
            // "CN" gives "1-cn".
            AgreementVersion[] arrayWithSiteCode = AgreementVersion.toArrayWithSiteCode(bundle.getParcelableArrayList("new_agrs"), UpdateUserAgrsCase.this.buildCacheKey(UpdateUserAgrsCase.this.requestValues.mSessionType));
            UpdateUserAgrsCase updateUserAgrsCase = UpdateUserAgrsCase.this;
            updateUserAgrsCase.requestUpdateAgreements(updateUserAgrsCase.requestValues.appId, arrayWithSiteCode);
        }
    }

    @Override
    protected void executeUseCase(UpdateUserAgrsCase.RequestValues values) {
        this.requestValues = values;
        requestAgreements();
    }

    /**
     * Step one of the flow. When an HwAccount is present the task is built with fromAccount for
     * that account; otherwise the builder's default is used, and both paths reply to a new
     * FetchAgreementsCallback.
     */
    public void requestAgreements() {
        String[] agreementCodes = getAgreementCodes();
        AgreementRequest agreementRequest = new AgreementRequest(this.context, agreementCodes, this.requestValues.countryCode);
        agreementRequest.setSessionType(this.requestValues.mSessionType);
        if (this.requestValues.hwAccount != null) {
            RequestExecutor.getInstance(this.context).executeSerial(new RequestTask.Builder(this.context, agreementRequest, new FetchAgreementsCallback(this.context)).fromAccount(this.requestValues.hwAccount).build());
        } else {
            RequestExecutor.getInstance(this.context).executeSerial(new RequestTask.Builder(this.context, agreementRequest, new FetchAgreementsCallback(this.context)).build());
        }
    }

    /**
     * Each helper checks contains before adding, so the result has no duplicates and keeps
     * first-added order; an empty list yields an empty array. Example: type "2", not a
     * first-agreement site, empty userAccount, flag 1, ids "2" then "0". Id "2" adds 12,16,10,2
     * and id "0" adds 17,0,13,7, giving 12,16,10,2,17,0,13,7.
     */
    private String[] getAgreementCodes() {
        String[] codes;
        if ("1".equals(this.requestValues.agreementType)) {
            codes = new String[]{"7", "13"};
        } else if ("3".equals(this.requestValues.agreementType)) {
            codes = new String[]{"10"};
        } else {
            ArrayList<String> codeList = new ArrayList<>();
            if (this.requestValues.mAgreements != null) {
                for (AgreementVersion agreementVersion : this.requestValues.mAgreements) {
                    if (agreementVersion != null) {
                        String id = agreementVersion.getId();
                        // isFirstAgreement depends only on country code and session type, so every
                        // entry takes the same branch.
                        if (SiteCountryManager.isFirstAgreement(this.requestValues.countryCode, this.requestValues.mSessionType)) {
                            addCountryAgreements(codeList, id);
                        } else {
                            addAgreementsFor(codeList, id);
                            addExtraAgreements(codeList, id);
                        }
                    }
                }
            }
            codes = codeList.toArray(new String[codeList.size()]);
        }
        return codes;
    }

    /**
     * With a non-empty userAccount or a flag other than 1, ids 12, 0, 2 or 16 each pull in all
     * four of those codes. With an empty account and flag 1, ids 13 and 7 also trigger, and 13 and
     * 7 are added too; other ids add nothing.
     */
    private void addCountryAgreements(ArrayList<String> codes, String id) {
        if (!TextUtils.isEmpty(this.requestValues.userAccount) || 1 != this.requestValues.mCountryFlag) {
            if (isSpecialAgreement(id)) {
                if (!codes.contains("12")) {
                    codes.add("12");
                }
                if (!codes.contains("0")) {
                    codes.add("0");
                }
                if (!codes.contains("2")) {
                    codes.add("2");
                }
                if (!codes.contains("16")) {
                    codes.add("16");
                }
            }
        } else if ("12".equals(id) || "0".equals(id) || "2".equals(id) || "16".equals(id) || "13".equals(id) || "7".equals(id)) {
            if (!codes.contains("12")) {
                codes.add("12");
            }
            if (!codes.contains("0")) {
                codes.add("0");
            }
            if (!codes.contains("2")) {
                codes.add("2");
            }
            if (!codes.contains("16")) {
                codes.add("16");
            }
            if (!codes.contains("13")) {
                codes.add("13");
            }
            if (!codes.contains("7")) {
                codes.add("7");
            }
        }
    }

    private boolean isSpecialAgreement(String id) {
        return "12".equals(id) || "0".equals(id) || "2".equals(id) || "16".equals(id);
    }

    /**
     * Adds 12, 16, 10 and 2 in that order, skipping any already present; used for id "2" when no
     * user account is set.
     */
    private void addDefaultAgreements(ArrayList<String> codes) {
        if (!codes.contains("12")) {
            codes.add("12");
        }
        if (!codes.contains("16")) {
            codes.add("16");
        }
        if (!codes.contains("10")) {
            codes.add("10");
        }
        if (!codes.contains("2")) {
            codes.add("2");
        }
    }

    /**
     * The choice depends on whether userAccount is empty: without an account code 10 is part of
     * the sets, and with one it is not.
     */
    private void addAgreementsFor(ArrayList<String> codes, String id) {
        if (TextUtils.isEmpty(this.requestValues.userAccount)) {
            addAgreementsByCode(codes, id);
        } else {
            addMinorAgreements(codes, id);
        }
    }

    /**
     * Ids 12, 16 or 10 add 12, 16 and 10; id 2 adds those plus 2; other ids add nothing.
     */
    private void addAgreementsByCode(ArrayList<String> codes, String id) {
        if ("12".equals(id) || "16".equals(id) || "10".equals(id)) {
            if (!codes.contains("12")) {
                codes.add("12");
            }
            if (!codes.contains("16")) {
                codes.add("16");
            }
            if (!codes.contains("10")) {
                codes.add("10");
            }
        } else if ("2".equals(id)) {
            addDefaultAgreements(codes);
        }
    }

    /**
     * Ids 12 or 16 add 12 and 16, id 2 adds 12, 16 and 2, and code 10 is never added.
     */
    private void addMinorAgreements(ArrayList<String> codes, String id) {
        if ("12".equals(id) || "16".equals(id)) {
            if (!codes.contains("12")) {
                codes.add("12");
            }
            if (!codes.contains("16")) {
                codes.add("16");
            }
        } else if ("2".equals(id)) {
            if (!codes.contains("12")) {
                codes.add("12");
            }
            if (!codes.contains("16")) {
                codes.add("16");
            }
            if (!codes.contains("2")) {
                codes.add("2");
            }
        }
    }

    /**
     * Uses the same account and flag test as addCountryAgreements. Normally ids 17 or 0 add 17 and
     * 0; with an empty account and flag 1, ids 17, 0, 13 or 7 add all four.
     */
    private void addExtraAgreements(ArrayList<String> codes, String id) {
        if (!TextUtils.isEmpty(this.requestValues.userAccount) || 1 != this.requestValues.mCountryFlag) {
            if ("17".equals(id) || "0".equals(id)) {
                if (!codes.contains("17")) {
                    codes.add("17");
                }
                if (!codes.contains("0")) {
                    codes.add("0");
                }
            }
        } else if ("17".equals(id) || "0".equals(id) || "13".equals(id) || "7".equals(id)) {
            if (!codes.contains("17")) {
                codes.add("17");
            }
            if (!codes.contains("0")) {
                codes.add("0");
            }
            if (!codes.contains("13")) {
                codes.add("13");
            }
            if (!codes.contains("7")) {
                codes.add("7");
            }
        }
    }

    /**
     * Step two. Versions are marked in place before being handed to AgreementUpdateRequest, so the
     * request carries the adjusted version strings.
     */
    private void requestUpdateAgreements(String appId, AgreementVersion[] versions) {
        markAgreements(versions);
        AgreementUpdateRequest agreementUpdateRequest = new AgreementUpdateRequest(this.context, appId, versions, this.requestValues.userAccount, this.requestValues.deviceId);
        agreementUpdateRequest.setSessionType(this.requestValues.mSessionType);
        if (this.requestValues.hwAccount != null) {
            RequestExecutor.getInstance(this.context).executeSerial(new RequestTask.Builder(this.context, agreementUpdateRequest, new UpdateAgrsCallback(this.context, getUseCaseCallback())).fromAccount(this.requestValues.hwAccount).build());
        } else {
            RequestExecutor.getInstance(this.context).executeSerial(new RequestTask.Builder(this.context, agreementUpdateRequest, new UpdateAgrsCallback(this.context, getUseCaseCallback())).build());
        }
    }

    /**
     * The country comes from the request's country code, then from the temp account's ISO code,
     * then from the login account's. A missing account or an empty code becomes "all", which is
     * lower-cased with the default locale and prefixed by the session type; for example, session 2
     * with no account gives "2-all".
     */
    private String buildCacheKey(int sessionType) {
        String country;
        if (!TextUtils.isEmpty(this.requestValues.countryCode)) {
            country = this.requestValues.countryCode;
        } else {
            HwAccount account = AccountMemCache.getInstance(this.context).getTempAccount();
            if (account == null) {
                account = AccountMemCache.getInstance(this.context).getLoginAccount();
            }
            if (account == null) {
                country = "all";
            } else {
                country = account.getIsoCountryCode();
            }
        }
        if (TextUtils.isEmpty(country)) {
            country = "all";
        }
        return String.valueOf(sessionType) + "-" + country.toLowerCase(Locale.getDefault());
    }

    /**
     * Id "10" is set to "ignore" unless mMode is 1. Every other id, and 10 when the mode is 1,
     * gets the code SiteCountryManager returns for that id, session and country.
     */
    private void markAgreement(AgreementVersion[] versions, String id, int index) {
        if (!"10".equals(id) || 1 == this.requestValues.mMode) {
            versions[index].setVersion(SiteCountryManager.getInstance().getAgreementCode(id, this.requestValues.mSessionType, this.requestValues.countryCode));
            return;
        }
        versions[index].setVersion("ignore");
    }

    /**
     * Only entries whose id passes isBlockedCountry are changed; the rest keep the version from
     * the reply. Every element is dereferenced, so the array must hold no nulls. The type "3"
     * branch applies the same rule as markAgreement inline.
     */
    private void markAgreements(AgreementVersion[] versions) {
        int length = versions.length;
        for (int i = 0; i < length; i++) {
            String id = versions[i].getId();
            if (!SiteCountryManager.getInstance().isBlockedCountry(id)) {
                continue;
            } else if ("3".equals(this.requestValues.agreementType)) {
                if (!"10".equals(id) || 1 == this.requestValues.mMode) {
                    versions[i].setVersion(SiteCountryManager.getInstance().getAgreementCode(id, this.requestValues.mSessionType, this.requestValues.countryCode));
                } else {
                    versions[i].setVersion("ignore");
                }
            } else {
                markAgreement(versions, id, i);
            }
        }
    }
}
