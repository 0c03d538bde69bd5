/*
 * Keeps account data in memory and persists it as serialized objects in five files through
 * EncryptedUserInfoStore. loadBundle refuses to run on the main looper, so the getters read on a
 * new worker thread. The login, device, account and children getters block on a latch until that
 * thread finishes, while the user info getters return at once and fill userInfo later. toFileNames
 * maps a position-flag string to file names, and buildBundle turns the objects it reads into
 * Bundle entries. Save methods update a field and write on a new thread, and saveAll also records
 * the access token with VersionStore when every write succeeds.
 */
package app.account;

import com.huawei.hms.app.CoreApplication;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import com.huawei.hwid.core.datatype.ChildrenInfo;
import com.huawei.hwid.core.datatype.DeviceInfo;
import com.huawei.hwid.core.datatype.UserAccountInfo;
import com.huawei.hwid.core.datatype.UserInfo;
import com.huawei.hwid.core.datatype.UserLoginInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public final class LocalUserRepository implements UserRepository {
    /**
     * Created under the class lock in getInstance; reset clears it without taking that lock.
     */
    private static LocalUserRepository instance;
    private EncryptedUserInfoStore storage;
    private String accessToken;
    /**
     * Written by the loader thread and read by callers on other threads.
     */
    private volatile UserInfo userInfo = null;
    private ArrayList<UserAccountInfo> accountInfos = null;
    private ArrayList<DeviceInfo> deviceInfos = null;
    private UserLoginInfo loginInfo = null;
    private ArrayList<ChildrenInfo> childrenInfos = null;

    private LocalUserRepository(Context context) {
        this.storage = EncryptedUserInfoStore.getInstance(context);
        // Starts a background read of userinfo.obj so that a later getUserInfo may already find
        // the value.
        getUserInfo();
    }

    /**
     * The context is used only by the first call; later calls return the existing instance.
     */
    public static LocalUserRepository getInstance(Context context) {
        synchronized (LocalUserRepository.class) {
            if (instance == null) {
                instance = new LocalUserRepository(context);
            }

            return instance;
        }
    }

    public static void reset() {
        // The next getInstance builds a fresh instance that reads the files again; the old
        // instance's in-memory fields are not carried over.
        instance = null;
    }

    @Override
    public UserInfo getUserInfo() {
        // On the first call, or while nothing is stored, this returns null and the loader fills
        // the field later. Each call made while the field is null starts another loader thread.
        if (userInfo == null) {
            loadUserInfoAsync();
        }
        return userInfo;
    }

    @Override
    public UserInfo getCachedUserInfo() {
        if (userInfo == null) {
            loadUserInfoAsync();
        }
        return userInfo;
    }

    private void loadUserInfoAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Flag "1" reads only userinfo.obj; because this runs on a worker thread,
                // loadBundle's main-looper check passes.
                Bundle bundle = LocalUserRepository.this.loadBundle("1");
                if (bundle != null) {
                    LocalUserRepository.this.userInfo = bundle.getParcelable("userInfo");
                }

            }
        }, "Thread-GetUserInfo-From-Local").start();
    }

    @Override
    public UserLoginInfo getUserLoginInfo() {
        if (this.loginInfo == null) {
            final CountDownLatch latch = new CountDownLatch(1);
            (new Thread(new Runnable() {
                @Override
                public void run() {
                    // Flag "01" selects only userLogininfo.obj.
                    Bundle bundle = LocalUserRepository.this.loadBundle("01");
                    if (bundle != null) {
                        LocalUserRepository.this.loginInfo = bundle.getParcelable("userLoginInfo");
                    }

                    // The latch is counted down even when no bundle came back, so the waiting
                    // caller is released when the file is missing.
                    latch.countDown();
                }
            }, "Thread-GetUserLoginInfo-From-Local")).start();

            try {
                // An interrupt ends the wait early, and the method returns whatever the field
                // holds by then, possibly null.
                latch.await();
            } catch (InterruptedException e) {
            }
        }

        return this.loginInfo;
    }

    @Override
    public ArrayList<DeviceInfo> getDeviceInfos() {
        if (this.deviceInfos == null) {
            final CountDownLatch latch = new CountDownLatch(1);
            (new Thread(new Runnable() {
                @Override
                public void run() {
                    // Flag "001" selects only userDevice.obj.
                    Bundle bundle = LocalUserRepository.this.loadBundle("001");
                    if (bundle != null) {
                        LocalUserRepository.this.deviceInfos = bundle.getParcelableArrayList("devicesInfo");
                    }

                    latch.countDown();
                }
            }, "Thread-GetDeviceInfo-From-Local")).start();

            try {
                latch.await();
            } catch (InterruptedException e) {
            }
        }

        return this.deviceInfos;
    }

    @Override
    public ArrayList<UserAccountInfo> getAccountInfos() {
        if (this.accountInfos == null) {
            final CountDownLatch latch = new CountDownLatch(1);
            (new Thread(new Runnable() {
                @Override
                public void run() {
                    // Flag "0001" selects only userAccount.obj.
                    Bundle bundle = LocalUserRepository.this.loadBundle("0001");
                    if (bundle != null) {
                        LocalUserRepository.this.accountInfos = bundle.getParcelableArrayList("accountsInfo");
                    }

                    latch.countDown();
                }
            }, "Thread-GetAccountInfo-From-Local")).start();

            try {
                latch.await();
            } catch (InterruptedException e) {
            }
        }

        return this.accountInfos;
    }

    @Override
    public ArrayList<ChildrenInfo> getChildrenInfos() {
        if (this.childrenInfos == null) {
            final CountDownLatch latch = new CountDownLatch(1);
            (new Thread(new Runnable() {
                @Override
                public void run() {
                    // Flag "0000001" selects only userChildren.obj.
                    Bundle bundle = LocalUserRepository.this.loadBundle("0000001");
                    if (bundle != null) {
                        LocalUserRepository.this.childrenInfos = bundle.getParcelableArrayList("childrenInfo");
                    }

                    latch.countDown();
                }
            }, "Thread-GetChildrenInfo-From-Local")).start();

            try {
                latch.await();
            } catch (InterruptedException e) {
            }
        }

        return this.childrenInfos;
    }

    @Override
    public void queryData(String queryFlag, UserRepository.UserRepositoryCallback callback) {
        // The callback is invoked on the worker thread that fetchAsync starts, not on the main
        // thread.
        this.fetchAsync(callback, this.toFileNames(queryFlag));
    }

    @Override
    public Bundle loadBundle(String queryFlag) {
        // Called on the main thread, this returns null rather than reading the disk. A thread
        // without a looper passes the check, because its myLooper() is null.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            HwIdLog.info("LocalRepository", "cannot run in main pid...exit", true);
            return null;
        } else {
            return this.buildBundle(this.toFileNames(queryFlag));
        }
    }

    // Each '1' in the flag selects the file for its position (1-based)
    private String[] toFileNames(String queryFlag) {
        if (TextUtils.isEmpty(queryFlag)) {
            // A null or empty flag defaults to "1", which means user info only.
            queryFlag = "1";
        }

        int length = queryFlag.length();
        List fileNames = new ArrayList();

        for(int i = 0; i < length; ++i) {
            // Any other character skips that position.
            if (queryFlag.charAt(i) == '1') {
                // Example: "1101" yields userinfo.obj, userLogininfo.obj and userAccount.obj.
                // "0000011" logs position 6 and adds userChildren.obj for position 7, and any
                // position above 7 reaches the default branch.
                switch(i + 1) {
                case 1:
                    fileNames.add("userinfo.obj");
                    break;
                case 2:
                    fileNames.add("userLogininfo.obj");
                    break;
                case 3:
                    fileNames.add("userDevice.obj");
                    break;
                case 4:
                    fileNames.add("userAccount.obj");
                    break;
                case 5:
                case 6:
                default:
                    HwIdLog.info("LocalRepository", "eror queryflag:" + (i + 1), true);
                    break;
                case 7:
                    fileNames.add("userChildren.obj");
                }
            }
        }

        return (String[])fileNames.toArray(new String[fileNames.size()]);
    }

    @Override
    public void saveUserInfo(UserInfo info) {
        // The new info is taken only when it is non-null, valid and a different object; observers
        // are notified only in that case.
        if (info != null && info.isValid() && info != this.userInfo) {
            this.userInfo = info;
            NotifierManager.getInstance().notifyObservers(1003);
        }

        // Even when the argument is rejected, the current userInfo is written again.
        if (this.userInfo != null) {
            this.saveToFile(this.userInfo, "userinfo.obj");
        }

    }

    @Override
    public void saveAccountInfos(ArrayList<UserAccountInfo> infos) {
        // A null or empty list is ignored, so the earlier list stays in memory and on disk.
        if (infos != null && !infos.isEmpty()) {
            this.accountInfos = infos;
            this.saveToFile(infos, "userAccount.obj");
        }

    }

    @Override
    public void saveDeviceInfos(ArrayList<DeviceInfo> infos) {
        if (infos != null && !infos.isEmpty()) {
            this.deviceInfos = infos;
            this.saveToFile(infos, "userDevice.obj");
        }

    }

    @Override
    public void saveLoginInfo(UserLoginInfo info) {
        // Null or invalid login info is ignored.
        if (info != null && info.isValid()) {
            this.loginInfo = info;
            this.saveToFile(info, "userLogininfo.obj");
        }

    }

    @Override
    public void saveChildrenInfos(ArrayList<ChildrenInfo> infos) {
        if (infos != null && !infos.isEmpty()) {
            this.childrenInfos = infos;
            this.saveToFile(infos, "userChildren.obj");
        }

    }

    @Override
    public void saveAll(UserInfo userInfo, ArrayList<UserAccountInfo> accountInfos, ArrayList<DeviceInfo> deviceInfos, UserLoginInfo loginInfo, ArrayList<ChildrenInfo> childrenInfos, String accessToken) {
        // Unlike the single save methods, every field is replaced here, even with null.
        // saveAllToFiles then makes no write for null or empty values.
        this.userInfo = userInfo;
        this.accountInfos = accountInfos;
        this.deviceInfos = deviceInfos;
        this.loginInfo = loginInfo;
        this.childrenInfos = childrenInfos;
        this.accessToken = accessToken;
        this.saveAllToFiles();
    }

    @Override
    public void updateDeviceInfo(final String deviceId, final String property, final String lockState) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                // The list is read from the file, not from the field. The first device with a
                // matching id is updated, and saveDeviceInfos then replaces the in-memory list as
                // well. If no id matches, the list is rewritten unchanged.
                ArrayList devices = (ArrayList)LocalUserRepository.this.storage.readObject("userDevice.obj");
                if (devices != null) {
                    Iterator iterator = devices.iterator();

                    while(iterator.hasNext()) {
                        DeviceInfo device = (DeviceInfo)iterator.next();
                        if (device.getDeviceId().equals(deviceId)) {
                            device.updateInfo(property, lockState);
                            break;
                        }
                    }

                    LocalUserRepository.this.saveDeviceInfos(devices);
                }
            }
        })).start();
    }

    /**
     * The result of saveObject is not checked, and each call gets its own thread, so two writes to
     * the same file have no guaranteed order.
     */
    private void saveToFile(final Serializable data, final String fileName) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                LocalUserRepository.this.storage.saveObject(data, fileName);
            }
        })).start();
    }

    private void saveAllToFiles() {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                // Each flag is true when its item is skipped; the fields are read when this thread
                // runs, not when saveAll was called.
                boolean userInfoSaved = LocalUserRepository.this.userInfo != null ? LocalUserRepository.this.storage.saveObject(LocalUserRepository.this.userInfo, "userinfo.obj") : true;
                boolean accountsSaved = LocalUserRepository.this.accountInfos != null && !LocalUserRepository.this.accountInfos.isEmpty() ? LocalUserRepository.this.storage.saveObject(LocalUserRepository.this.accountInfos, "userAccount.obj") : true;
                boolean devicesSaved = LocalUserRepository.this.deviceInfos != null && !LocalUserRepository.this.deviceInfos.isEmpty() ? LocalUserRepository.this.storage.saveObject(LocalUserRepository.this.deviceInfos, "userDevice.obj") : true;
                boolean loginInfoSaved = LocalUserRepository.this.loginInfo != null && LocalUserRepository.this.loginInfo.isValid() ? LocalUserRepository.this.storage.saveObject(LocalUserRepository.this.loginInfo, "userLogininfo.obj") : true;
                boolean childrenSaved = LocalUserRepository.this.childrenInfos != null && !LocalUserRepository.this.childrenInfos.isEmpty() ? LocalUserRepository.this.storage.saveObject(LocalUserRepository.this.childrenInfos, "userChildren.obj") : true;
                // The server data version is recorded only when every attempted write reports
                // success.
                if (userInfoSaved && accountsSaved && devicesSaved && loginInfoSaved && childrenSaved) {
                    VersionStore.getInstance(CoreApplication.getAppContext()).setServerDataVersion(CoreApplication.getAppContext(), LocalUserRepository.this.accessToken);
                }

            }
        })).start();
    }

    private Bundle buildBundle(String... fileNames) {
        Bundle bundle = new Bundle();
        boolean found = false;
        int count = fileNames.length;

        for(int i = 0; i < count; ++i) {
            String fileName = fileNames[i];
            Object data = this.storage.readObject(fileName);
            if (data != null) {
                if (data instanceof UserInfo) {
                    // The in-memory userInfo is preferred over the copy read from the file.
                    bundle.putParcelable("userInfo", this.userInfo == null ? (UserInfo)data : this.userInfo);
                    found = true;
                } else if (data instanceof UserLoginInfo) {
                    bundle.putParcelable("userLoginInfo", (UserLoginInfo)data);
                    found = true;
                } else if (data instanceof ArrayList) {
                    // get(0) relies on the list being non-empty; every save path in this class
                    // writes only non-empty lists.
                    Object first = ((ArrayList)data).get(0);
                    if (first instanceof DeviceInfo) {
                        bundle.putParcelableArrayList("devicesInfo", (ArrayList)data);
                        found = true;
                    } else if (first instanceof ChildrenInfo) {
                        bundle.putParcelableArrayList("childrenInfo", (ArrayList)data);
                        found = true;
                    } else {
                        if (first instanceof UserAccountInfo) {
                            bundle.putParcelableArrayList("accountsInfo", (ArrayList)data);
                        }

                        // A list of another element type still counts as found but adds no entry.
                        found = true;
                    }
                }
            }
        }

        // Null when no file yielded data, which fetchAsync reports as onError(null).
        if (found) {
            return bundle;
        } else {
            return null;
        }
    }

    private void fetchAsync(final UserRepository.UserRepositoryCallback callback, final String... fileNames) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = LocalUserRepository.this.buildBundle(fileNames);
                if (bundle != null) {
                    callback.onSuccess(bundle);
                } else {
                    callback.onError(null);
                }

            }
        })).start();
    }

    @Override
    public boolean hasLocalData() {
        // Checks the files that clearLocalData deletes, except userChildren.obj.
        return this.storage.filesExist(new String[]{"userinfo.obj", "userLogininfo.obj", "userDevice.obj", "userAccount.obj"});
    }

    @Override
    public boolean isUserInfoExpired() {
        // The info counts as expired when the stored timestamp is more than 86,400,000 ms (24
        // hours) away in either direction. A missing timestamp reads as 0, so it is treated as
        // expired.
        return Math.abs(System.currentTimeMillis() - AccountInfoPreferences.getInstance(CoreApplication.getAppContext()).getLong("lastUserInfoModified", 0L)) > 86400000L;
    }

    public void clearLocalData() {
        // The in-memory fields are not cleared, so the getters keep returning cached values.
        // Removing the timestamp makes isUserInfoExpired return true.
        this.storage.deleteFiles(new String[]{"userinfo.obj", "userLogininfo.obj", "userDevice.obj", "userAccount.obj", "userChildren.obj"});
        AccountInfoPreferences.getInstance(CoreApplication.getAppContext()).remove("lastUserInfoModified");
    }
}
