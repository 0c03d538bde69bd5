/*
 * Acts as a calling app against HMSCoreService. The constructor binds the service in Robolectric,
 * installAsCaller makes the package manager and Binder report this package as the caller, and call
 * packs a header and body into a DataBuffer and sends it together with a callback binder.
 * connected runs these in the needed order: install as caller, register the fingerprint and scopes
 * with ScopeGatewayStub, then core.connect. It keeps the returned session id, which later calls
 * put in their header. Answers land in a Reply, whose status comes from the response header and
 * whose body is decoded only on request.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import com.huawei.hms.core.aidl.DataBuffer;
import com.huawei.hms.core.aidl.RequestHeader;
import com.huawei.hms.core.aidl.ResponseHeader;
import com.huawei.hms.core.service.HMSCoreService;
import com.huawei.hms.support.api.entity.core.ConnectInfo;
import com.huawei.hms.support.api.entity.core.ConnectResp;

import java.security.MessageDigest;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import app.account.AidlCallback;
import app.account.ApiMessage;
import app.account.BundleSerializer;
import app.account.ListBundleSerializer;
import stubs.server.ScopeGatewayStub;

/**
 * Another app's side of the core AIDL service: binds HMSCoreService and sends a request through
 * the binder's transaction 2, as the client SDK does, collecting the reply of the callback.
 */
public final class AidlClient {
    /**
     * The interface token every transaction written by call starts with.
     */
    public static final String DESCRIPTOR = "com.huawei.hms.core.aidl.IAIDLInvoke";

    private final IBinder binder;

    public final String appId;

    public final String packageName;

    /**
     * Sent in every request header; public, so a test can change it before calling.
     */
    public int sdkVersion = 30000000;

    /**
     * Null until connected stores the session from core.connect; call sends whatever it holds.
     */
    public String sessionId;

    public AidlClient(String appId, String packageName) {
        this.appId = appId;
        this.packageName = packageName;
        Intent intent = new Intent("com.huawei.hms.core.aidlservice").setComponent(
                new ComponentName("com.huawei.hwid.car", HMSCoreService.class.getName()));
        binder = Robolectric.buildService(HMSCoreService.class, intent).create().get().onBind(intent);
    }

    /**
     * The reply: its status code, and its body decoded into the given answer type.
     */
    public static final class Reply {
        /**
         * Stays -1 when no callback arrived before call returned.
         */
        public int statusCode = -1;

        public DataBuffer buffer;

        /**
         * Decodes the answer's extra bundle into target and returns that same object; if no answer
         * arrived, buffer is still null and this throws NullPointerException.
         */
        public <T extends ApiMessage> T body(T target) {
            new ListBundleSerializer().decode(buffer.extraBundle, target);
            return target;
        }
    }

    /**
     * A client app registered at the scope gateway stand-in with the given scopes (scope URI ->
     * permissions) that has connected: its scopes are cached and it holds a session.
     */
    public static AidlClient connected(String appId, String packageName, int uid, Map<String, List<String>> scopes) throws Exception {
        AidlClient client = new AidlClient(appId, packageName);
        // The certificate bytes come from the package name, so each package gets its own
        // fingerprint.
        String fingerprint = client.installAsCaller(uid, (packageName + " certificate").getBytes(StandardCharsets.UTF_8));
        ScopeGatewayStub.register(appId, fingerprint, null, scopes);
        // This first call goes out with a null session id; the id in its ConnectResp is kept for
        // all later calls.
        client.sessionId = client.call("core.connect", new ConnectInfo(), "Core.API").body(new ConnectResp()).getSessionId();
        return client;
    }

    /**
     * Installs this client app as the binder caller, signed with the given certificate bytes;
     * returns the certificate's SHA-256 fingerprint as its developer registers it at the gateway.
     */
    public String installAsCaller(int uid, byte[] certificate) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.signatures = new Signature[] {new Signature(certificate)};
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).installPackage(info);
        // Maps the uid to this package and sets Binder's calling uid, so code that resolves the
        // caller through getCallingUid finds this package and its signature.
        shadowOf(pm).setPackagesForUid(uid, packageName);
        ShadowBinder.setCallingUid(uid);
        StringBuilder hex = new StringBuilder();
        // Upper-case hex of the SHA-256 digest, two digits per byte: 32 bytes give a 64-character
        // string.
        for (byte b : MessageDigest.getInstance("SHA-256").digest(certificate)) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    public Reply call(String uri, ApiMessage body, String... apiNames) throws Exception {
        RequestHeader header = new RequestHeader();
        header.setAppID(appId);
        header.setPackageName(packageName);
        header.setSdkVersion(sdkVersion);
        header.setSessionId(sessionId);
        header.setApiNameList(Arrays.asList(apiNames));
        BundleSerializer serializer = new ListBundleSerializer();
        // The header goes into bundle and the body into extraBundle (an empty bundle when body is
        // null), both encoded by the list serializer that Reply later decodes with.
        DataBuffer request = new DataBuffer(uri, 2);
        request.bundle = serializer.encode(header, new Bundle());
        request.extraBundle = body == null ? new Bundle() : serializer.encode(body, new Bundle());
        final Reply reply = new Reply();
        AidlCallback.Stub callback = new AidlCallback.Stub() {
            @Override
            public IBinder asBinder() {
                // Returns itself, so writeStrongBinder sends this object as the callback binder.
                return this;
            }

            @Override
            public void onResult(DataBuffer result) {
                // Keeps the whole buffer but decodes only the header's status here; the body waits
                // for Reply.body.
                reply.buffer = result;
                ResponseHeader responseHeader = new ResponseHeader();
                serializer.decode(result.bundle, responseHeader);
                reply.statusCode = responseHeader.getStatusCode();
            }
        };
        Parcel data = Parcel.obtain();
        Parcel out = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // The 1 ahead of the buffer is the AIDL marker that a non-null Parcelable follows.
            data.writeInt(1);
            request.writeToParcel(data, 0);
            data.writeStrongBinder(callback);
            // reply is filled only if onResult runs before transact returns, because it is
            // returned right after.
            binder.transact(2, data, out, 0);
        } finally {
            // Both parcels are recycled even when transact throws.
            data.recycle();
            out.recycle();
        }
        return reply;
    }
}
