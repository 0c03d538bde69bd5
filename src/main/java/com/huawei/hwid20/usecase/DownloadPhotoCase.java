/*
 * Downloads the user's head picture in one of three sizes, or clears cached head pictures when
 * there is no URL. RequestValues maps a size index to a file-name prefix and derives the local
 * file name from that prefix and a digest of the URL. executePhotoDownload skips the download when
 * the cached file for that URL and prefix is valid. Otherwise it deletes the cached pictures for
 * the prefix and fetches the sized URL on the parallel executor.
 */
package com.huawei.hwid20.usecase;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.huawei.hwid20.UseCase;

import app.account.AuthCallbackBase;
import app.account.BroadcastUtil;
import app.account.DigestUtil;
import app.account.HeadPicDownloadRequest;
import app.account.ImageFileUtils;
import app.account.RequestExecutor;
import app.account.RequestTask;

public class DownloadPhotoCase extends UseCase {
    /**
     * Both arrays are indexed by the size index, 0 to 2; for example, index 1 gives the prefix
     * headpic_center_ and the suffix &size=360.
     */
    private static String[] PHOTO_PREFIXES = {"headpic_detail_", "headpic_center_", "headpic_edit_"};
    private static String[] SIZE_SUFFIXES = {"&size=160", "&size=360", "&size=1080"};

    @Override
    public void executeUseCase(UseCase.RequestValues requestValues) {
        executePhotoDownload((RequestValues) requestValues);
    }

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
        String baseUrl;
        String fileName;
        String prefix;
        int sizeIndex;

        public int describeContents() {
            return 0;
        }

        public RequestValues(String url, int sizeIndex) {
            // An out-of-range index falls back to the first prefix but is stored unchanged. So
            // index 5 saves the file as headpic_detail_ yet requests the base URL with no size
            // suffix.
            if (sizeIndex >= 0 && sizeIndex <= 2) {
                this.prefix = DownloadPhotoCase.PHOTO_PREFIXES[sizeIndex];
            } else {
                this.prefix = DownloadPhotoCase.PHOTO_PREFIXES[0];
            }
            this.baseUrl = url;
            this.fileName = DownloadPhotoCase.buildFileName(this.baseUrl, this.prefix);
            this.sizeIndex = sizeIndex;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            // The Parcel constructor reads these in the same order; keep the two in step.
            parcel.writeString(this.prefix);
            parcel.writeString(this.baseUrl);
            parcel.writeString(this.fileName);
            parcel.writeInt(this.sizeIndex);
        }

        protected RequestValues(Parcel parcel) {
            this.prefix = parcel.readString();
            this.baseUrl = parcel.readString();
            this.fileName = parcel.readString();
            this.sizeIndex = parcel.readInt();
        }
    }

    private static String buildFileName(String url, String prefix) {
        // A missing URL (no head picture) still names a file; executePhotoDownload then skips it.
        return prefix + DigestUtil.digest(url == null ? "" : url, null) + ".jpg";
    }

    private String buildPhotoUrl(String baseUrl, int sizeIndex) {
        // Mirrors the range check in RequestValues; outside 0 to 2 no suffix is added.
        if (sizeIndex < 0 || sizeIndex > 2) {
            return baseUrl;
        }
        return baseUrl + SIZE_SUFFIXES[sizeIndex];
    }

    protected void executePhotoDownload(RequestValues requestValues) {
        // When a URL is set and the cached picture is still valid, neither branch runs and no
        // callback is made.
        if (!TextUtils.isEmpty(requestValues.baseUrl) && !ImageFileUtils.isLocalHeadPicValid(this.context, requestValues.baseUrl, requestValues.prefix)) {
            // Deletes the old pictures of this size before fetching the new one.
            ImageFileUtils.deleteHeadPics(this.context, requestValues.prefix);
            HeadPicDownloadRequest headPicDownloadRequest = new HeadPicDownloadRequest(this.context, buildPhotoUrl(requestValues.baseUrl, requestValues.sizeIndex), requestValues.fileName);
            RequestExecutor.getInstance(this.context).executeParallel(new RequestTask.Builder(this.context, headPicDownloadRequest, new AuthCallbackBase(this.context) {

                @Override
                public void onSuccess(Bundle bundle) {
                    // Success reports an empty bundle rather than the response, then broadcasts
                    // that the user info changed.
                    DownloadPhotoCase.this.getUseCaseCallback().onSuccess(new Bundle());
                    BroadcastUtil.sendUserInfoChangeBroadcast(this.context, true, false, "");
                }

                @Override
                public void onError(Bundle bundle) {
                    DownloadPhotoCase.this.getUseCaseCallback().onError(new Bundle());
                }
            }).build());
        } else if (TextUtils.isEmpty(requestValues.baseUrl)) {
            // With no URL, deleteHeadPics is called with a null prefix instead of this size's
            // prefix, and the run still reports success.
            ImageFileUtils.deleteHeadPics(this.context, null);
            getUseCaseCallback().onSuccess(new Bundle());
        }
    }
}
