/*
 * Fetches a resource by key for a given site and mirrors the outcome into AccountInfoPreferences.
 * On success the returned ResourceContent is stored encrypted under jump_mycenter, with the
 * request's site id under jump_mycenter_site_id. On error both values are reset to an empty string
 * and site 100. The preferences are written before the caller is told, and the caller gets only an
 * empty bundle on success, or the error bundle on failure.
 */
package com.huawei.hwid20.usecase;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.hwid20.UseCase;

import com.huawei.hms.app.CoreApplication;
import app.account.AuthCallbackBase;
import app.account.HwIdLog;
import app.account.AccountInfoPreferences;
import app.account.RequestExecutor;
import app.account.RequestTask;
import app.account.ResourceRequest;

public class GetMyCenterInfoFromServerCase extends UseCase<GetMyCenterInfoFromServerCase.RequestValues> {

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        ResourceRequest request = new ResourceRequest(context, requestValues.resourceKey, null);
        request.setSiteId(requestValues.siteId);
        HwIdLog.info("GetMyCenterInfoFromServerCase", " executeUseCase mSiteID--" + requestValues.siteId, false);
        // The site id goes both to the request and to the callback, so the site id stored with the
        // content is the one the content was fetched for.
        RequestTask requestTask = new RequestTask.Builder(context, request, new ResourceRequestCallback(context, requestValues.siteId)).build();
        RequestExecutor.getInstance(context).executeBackground(requestTask);
    }

    /**
     * Declares only a Parcel constructor, so instances are made through CREATOR. Fields are read
     * in the order writeToParcel writes them: resourceKey, then siteId.
     */
    public static final class RequestValues extends UseCase.RequestValues {

        private String resourceKey;
        private int siteId;

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(resourceKey);
            dest.writeInt(siteId);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator<RequestValues> CREATOR
            = new Parcelable.Creator() {
            // Both helpers are reached through the raw createFromParcel and newArray overrides
            // below.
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

        protected RequestValues(Parcel parcel) {
            resourceKey = parcel.readString();
            siteId = parcel.readInt();
        }
    }

    class ResourceRequestCallback extends AuthCallbackBase {

        private int siteId;

        ResourceRequestCallback(Context context, int siteId) {
            super(context);
            this.siteId = siteId;
        }

        @Override
        public void onSuccess(Bundle bundle) {
            // The content is saved as returned, before onSuccess, so anything run by the use case
            // callback already sees the new values.
            String resourceContent = bundle.getString("ResourceContent");
            HwIdLog.info("GetMyCenterInfoFromServerCase", "GetResourceRequestCallback   resourceContent --" + resourceContent, false);
            AccountInfoPreferences.getInstance(CoreApplication.getAppContext()).putEncryptedString("jump_mycenter", resourceContent);
            AccountInfoPreferences.getInstance(CoreApplication.getAppContext()).putInt("jump_mycenter_site_id", siteId);
            // A new empty bundle is sent, so callers must read the content from preferences rather
            // than from the result.
            getUseCaseCallback().onSuccess(new Bundle());
        }

        @Override
        public void onError(Bundle bundle) {
            // On error the content is cleared and the site reset to 100, so a value fetched
            // earlier for another site is not left in place.
            AccountInfoPreferences.getInstance(CoreApplication.getAppContext()).putEncryptedString("jump_mycenter", "");
            AccountInfoPreferences.getInstance(CoreApplication.getAppContext()).putInt("jump_mycenter_site_id", 100);
            getUseCaseCallback().onError(bundle);
        }
    }
}
