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

/**
 * Mode 0 reports whether a secure screen lock is set. Any other mode reports whether the keyguard
 * is currently restricting input. Both use the key "CheckScreenLockOn".
 */
public class CheckScreenLockOn extends UseCase<CheckScreenLockOn.RequestValues> {
    @Override
    protected void executeUseCase(RequestValues requestValues) {
        Bundle bundle = new Bundle();
        // Starts true, so the lock state below is saved only in mode 0.
        boolean z = true;
        if (requestValues.checkMode == 0) {
            z = isScreenLockSet(this.context);
            bundle.putBoolean("CheckScreenLockOn", z);
        } else {
            bundle.putBoolean("CheckScreenLockOn", isScreenLocked(this.context));
        }
        getUseCaseCallback().onSuccess(bundle);
        // Runs after the callback. When no secure lock is set, state "0" is stored for this device
        // id.
        if (!z) {
            saveScreenLockState("0");
        }
    }

    private void saveScreenLockState(String str) {
        LocalUserRepository localUserRepository = LocalUserRepository.getInstance(this.context);
        localUserRepository.updateDeviceInfo(LocalDeviceInfo.getDeviceId(this.context), null, str);
    }

    public static final class RequestValues extends UseCase.RequestValues {
        public static final Parcelable.Creator<RequestValues> CREATOR = new Parcelable.Creator<RequestValues>() {

            @Override
            public RequestValues createFromParcel(Parcel parcel) {
                return new RequestValues(parcel);
            }

            @Override
            public RequestValues[] newArray(int i) {
                return new RequestValues[i];
            }
        };
        public int checkMode = 0;

        public int describeContents() {
            return 0;
        }

        public RequestValues(int i) {
            this.checkMode = i;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeInt(this.checkMode);
        }

        protected RequestValues(Parcel parcel) {
            this.checkMode = parcel.readInt();
        }
    }

    public static boolean isScreenLockSet(Context context) {
        boolean z;
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService("keyguard");
        // API 23 and up uses isDeviceSecure, 16 to 22 uses isKeyguardSecure, and older releases
        // always report false.
        if (Build.VERSION.SDK_INT >= 23) {
            z = keyguardManager.isDeviceSecure();
        } else if (Build.VERSION.SDK_INT >= 16) {
            z = keyguardManager.isKeyguardSecure();
        } else {
            z = false;
        }
        HwIdLog.info("CheckScreenLockOn", "getScreenLockOn " + z, true);
        return z;
    }

    public boolean isScreenLocked(Context context) {
        // True while the keyguard is blocking input, which is a different thing from whether a
        // lock is configured.
        boolean inKeyguardRestrictedInputMode = ((KeyguardManager) context.getSystemService("keyguard")).inKeyguardRestrictedInputMode();
        HwIdLog.info("CheckScreenLockOn", "getScreenLockedStatus " + inKeyguardRestrictedInputMode, true);
        return inKeyguardRestrictedInputMode;
    }
}
