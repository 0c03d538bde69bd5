/*
 * Reports the device's screen-lock state to the use-case callback under the key CheckScreenLockOn.
 * Mode 0 asks whether a secure lock is configured; any other mode asks whether the screen is
 * locked right now. In mode 0, a lock that is not set is also saved to the local user repository
 * after the callback has run.
 */
package com.huawei.hwid20.usecase;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.hwid20.UseCase;

import app.account.LocalDeviceInfo;
import app.account.HwIdLog;
import app.account.LocalUserRepository;

public class CheckScreenLockOn extends UseCase<CheckScreenLockOn.RequestValues> {
    @Override
    protected void executeUseCase(RequestValues requestValues) {
        Bundle bundle = new Bundle();
        // Starts true, so the save below can only happen in mode 0, where the check's result
        // replaces it.
        boolean lockSet = true;
        if (requestValues.checkMode == 0) {
            lockSet = isScreenLockSet(this.context);
            bundle.putBoolean("CheckScreenLockOn", lockSet);
        } else {
            bundle.putBoolean("CheckScreenLockOn", isScreenLocked(this.context));
        }
        getUseCaseCallback().onSuccess(bundle);
        if (!lockSet) {
            // Runs after onSuccess, so the callback sees the result before the repository is
            // updated. The device entry is written with a null middle argument and lock state "0".
            saveScreenLockState("0");
        }
    }

    private void saveScreenLockState(String lockState) {
        LocalUserRepository localUserRepository = LocalUserRepository.getInstance(this.context);
        localUserRepository.updateDeviceInfo(LocalDeviceInfo.getDeviceId(this.context), null, lockState);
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
        /**
         * 0 selects the configured-lock check; every other value selects the locked-now check.
         */
        public int checkMode = 0;

        public int describeContents() {
            return 0;
        }

        public RequestValues(int checkMode) {
            this.checkMode = checkMode;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeInt(this.checkMode);
        }

        protected RequestValues(Parcel parcel) {
            this.checkMode = parcel.readInt();
        }
    }

    public static boolean isScreenLockSet(Context context) {
        boolean secure;
        // The string "keyguard" is the value of Context.KEYGUARD_SERVICE, so this yields the
        // KeyguardManager.
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService("keyguard");
        // API 23 and up use isDeviceSecure, API 16 to 22 use isKeyguardSecure, and older versions
        // always report no lock.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            secure = keyguardManager.isDeviceSecure();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            secure = keyguardManager.isKeyguardSecure();
        } else {
            secure = false;
        }
        HwIdLog.info("CheckScreenLockOn", "getScreenLockOn " + secure, true);
        return secure;
    }

    public boolean isScreenLocked(Context context) {
        // True while the keyguard restricts input; this is the value that any non-zero mode
        // reports.
        boolean inKeyguardRestrictedInputMode = ((KeyguardManager) context.getSystemService("keyguard")).inKeyguardRestrictedInputMode();
        HwIdLog.info("CheckScreenLockOn", "getScreenLockedStatus " + inKeyguardRestrictedInputMode, true);
        return inKeyguardRestrictedInputMode;
    }
}
