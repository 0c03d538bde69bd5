/*
 * Checks the module framework's remote binder, its exposed activity and its parcelable reference
 * type. The binder test sends requests to the service's binder in a set order, because whether a
 * session is connected carries over from one call to the next. The activity test registers a
 * configured context as the delegate for an activity class. The reference test sends a cache key
 * through a Parcel and back.
 */
package com.huawei.hmf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import app.account.ActivityDelegate;
import app.account.InvokeService;
import app.account.LongKeyedObjectCache;
import app.account.RemoteBinder;

import com.huawei.hmf.orb.aidl.RemoteModuleService;
import com.huawei.hmf.orb.aidl.communicate.DataBuffer;
import com.huawei.hmf.orb.dexloader.ExposedActivity;
import com.huawei.hmf.services.ui.internal.ReferenceTypeImpl;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import testsupport.AppTestBase;

public class ModuleFrameworkTest extends AppTestBase {
    /** A module's service built on the framework. */
    public static class ExampleModuleService extends RemoteModuleService {
        @Override
        public IBinder onBind(Intent intent) {
            return binder;
        }
    }

    /** A module's activity whose resources come from the module. */
    public static class ExampleModuleActivity extends ExposedActivity {
    }

    /**
     * Sends one request the way a remote caller would. The DataBuffer is written into a Parcel,
     * and the read position is rewound to 0 so the binder reads from the start. The binder then
     * handles the CALL code, and the reply is rewound the same way before it is unparcelled. The
     * answer must echo the request name, and its status int is returned.
     */
    private static int call(IBinder binder, String name, String service) throws Exception {
        DataBuffer request = new DataBuffer(name, 1);
        request.data = new Bundle();
        request.data.putString(InvokeService.KEY_SERVICE, service);
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        request.writeToParcel(data, 0);
        data.setDataPosition(0);
        binder.transact(RemoteBinder.CALL, data, reply, 0);
        reply.setDataPosition(0);
        DataBuffer answer = DataBuffer.CREATOR.createFromParcel(reply);
        assertEquals(name, answer.name);
        return answer.data.getInt(RemoteBinder.KEY_STATUS);
    }

    @Test
    public void remoteModuleServiceAnswersBind() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleModuleService.class);
        IBinder binder = Robolectric.buildService(ExampleModuleService.class, intent).create().get().onBind(intent);

        // InvokeService before any ConnectService is refused as not connected.
        assertEquals(RemoteBinder.STATUS_NOT_CONNECTED, call(binder, "InvokeService", "DisconnectService"));
        assertEquals(RemoteBinder.STATUS_OK, call(binder, "ConnectService", null));
        // Once connected, an invoke of a service name nobody registered gives UNKNOWN_SERVICE and
        // leaves the connection open.
        assertEquals(RemoteBinder.STATUS_UNKNOWN_SERVICE, call(binder, "InvokeService", "NoSuchService"));
        assertEquals(RemoteBinder.STATUS_OK, call(binder, "InvokeService", "DisconnectService"));
        // Invoking DisconnectService above ended the session, so a direct DisconnectService call
        // now finds nothing connected.
        assertEquals(RemoteBinder.STATUS_NOT_CONNECTED, call(binder, "DisconnectService", null));
        // An unknown call name is refused before the connection state is checked.
        assertEquals(RemoteBinder.STATUS_UNKNOWN_SERVICE, call(binder, "NoSuchService", null));
    }

    @Test
    public void exposedActivityShowsDelegateResources() {
        Context app = RuntimeEnvironment.getApplication();
        // A copy of the app configuration with fontScale 2. Reading the scale back from the
        // activity shows which context its resources come from.
        Configuration config = new Configuration(app.getResources().getConfiguration());
        config.fontScale = 2f;
        Context module = app.createConfigurationContext(config);
        // Registered under the activity's class name, so ExposedActivity finds this context when
        // it is created.
        ActivityDelegate.register(ExampleModuleActivity.class.getName(), module);

        ExposedActivity activity = Robolectric.buildActivity(ExampleModuleActivity.class).setup().get();

        assertEquals(2f, activity.getResources().getConfiguration().fontScale, 0f);
        assertSame(module.getAssets(), activity.getAssets());
        assertSame(module, activity.getBaseContext());
    }

    @Test
    public void referenceSurvivesParcelRoundTrip() {
        Object value = new Object();
        // Only the long key goes into the Parcel; the object stays in the cache under that key.
        long key = LongKeyedObjectCache.getInstance().put(value);
        Parcel sent = Parcel.obtain();
        sent.writeLong(key);
        sent.setDataPosition(0);
        ReferenceTypeImpl<?> received = ReferenceTypeImpl.CREATOR.createFromParcel(sent);

        Parcel again = Parcel.obtain();
        // The received reference writes out the same key, so a second unparcel resolves to the
        // very same object.
        received.writeToParcel(again, 0);
        again.setDataPosition(0);
        ReferenceTypeImpl<?> roundTrip = ReferenceTypeImpl.CREATOR.createFromParcel(again);
        assertSame(value, roundTrip.get());

        // After reset, unparcelling the same key yields a reference whose get returns null, so
        // reset releases the cache entry.
        roundTrip.reset();
        again.setDataPosition(0);
        assertNull(ReferenceTypeImpl.CREATOR.createFromParcel(again).get());
    }
}
