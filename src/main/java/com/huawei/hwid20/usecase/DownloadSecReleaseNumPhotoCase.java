/*
 * Fetches one picture from a URL fixed at construction, always at size 160, and reports the result
 * to the use-case callback. The request values carry nothing, so every run of one instance
 * requests the same picture. Runs go to the parallel executor.
 */
package com.huawei.hwid20.usecase;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.huawei.hwid20.UseCase;

import app.account.AuthCallbackBase;
import app.account.RequestExecutor;
import app.account.RequestTask;
import app.account.SecReleaseNumPicRequest;

public class DownloadSecReleaseNumPhotoCase extends UseCase {
    private String photoUrl;

    /** The picture's URL, with its query string; the size is added to it. */
    public DownloadSecReleaseNumPhotoCase(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    @Override
    public void executeUseCase(UseCase.RequestValues requestValues) {
        executeDownload((RequestValues) requestValues);
    }

    /**
     * Has only a Parcel constructor and writes nothing, so all instances are interchangeable.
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

        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
        }

        protected RequestValues(Parcel parcel) {
        }
    }

    protected void executeDownload(RequestValues requestValues) {
        if (!TextUtils.isEmpty(this.photoUrl)) {
            // The size is appended directly; for URL P the request goes to P&size=160.
            SecReleaseNumPicRequest secReleaseNumPicRequest = new SecReleaseNumPicRequest(this.photoUrl + "&size=160");
            RequestExecutor.getInstance(this.context).executeParallel(new RequestTask.Builder(this.context, secReleaseNumPicRequest, new AuthCallbackBase(this.context) {

                @Override
                public void onSuccess(Bundle bundle) {
                    // Success forwards the response bundle, while errors are reported with an
                    // empty bundle.
                    DownloadSecReleaseNumPhotoCase.this.getUseCaseCallback().onSuccess(bundle);
                }

                @Override
                public void onError(Bundle bundle) {
                    DownloadSecReleaseNumPhotoCase.this.getUseCaseCallback().onError(new Bundle());
                }
            }).build());
        } else if (TextUtils.isEmpty(this.photoUrl)) {
            // A null or empty URL fails at once with an empty bundle, and no request is sent.
            getUseCaseCallback().onError(new Bundle());
        }
    }
}
