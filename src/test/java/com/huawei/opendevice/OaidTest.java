/*
 * Checks the device identifier over both routes another app can use: binding the service the
 * manifest registers for the OPENIDS_SERVICE action and calling its binder directly, or calling
 * HMSCoreService as a connected client through AidlClient. Both routes must give the identifier
 * that OaidUtil and OpenDeviceManager hold. Turning the tracking limit on must empty the
 * identifier and raise the flag on both. The settings activity reached from the core answer's
 * setting intent is where the test flips that limit.
 */
package com.huawei.opendevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.account.IOpenDeviceIdentifierService;
import app.account.OaidUtil;
import app.account.OpenDeviceManager;

import com.huawei.hms.support.api.entity.opendevice.OaidReq;
import com.huawei.hms.support.api.entity.opendevice.OaidResp;
import com.huawei.hwid.R;
import com.huawei.opendevice.open.OAIDSettingActivity;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import testsupport.AidlClient;
import testsupport.AppTestBase;

public class OaidTest extends AppTestBase {
    /**
     * Lowercase hex in 8-4-4-4-12 groups; the identifier read from the binder must match it.
     */
    private static final String OAID_PATTERN = "[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}";

    /** Binds the service the manifest declares for the OAID action, as another app would. */
    private static IBinder bindOaidService() throws Exception {
        Intent intent = new Intent("com.uodis.opendevice.OPENIDS_SERVICE").setPackage("com.huawei.hwid.car");
        // The service class is taken from what the manifest resolves for the action, not named
        // here; if nothing resolves, resolveService gives null and this line throws.
        String name = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0).serviceInfo.name;
        Class<? extends Service> service = Class.forName(name).asSubclass(Service.class);
        return Robolectric.buildService(service, intent).create().get().onBind(intent);
    }

    /** Calls a transaction of the OAID binder as a client's proxy would; the reply is read past its status. */
    private static Parcel transact(IBinder binder, int code) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // The token must match the Stub's descriptor, or the binder's onTransact rejects the call.
        data.writeInterfaceToken(IOpenDeviceIdentifierService.Stub.DESCRIPTOR);
        binder.transact(code, data, reply, 0);
        // Rewinds before reading; readException consumes the status written first and throws if
        // the service reported an exception.
        reply.setDataPosition(0);
        reply.readException();
        return reply;
    }

    /** Another app, granted the OAID permission by the default scope, connects and asks for the OAID. */
    private static OaidResp oaidOverCoreService() throws Exception {
        // Connects as a client whose default scope grants the getOAID permission, so the core
        // service lets it call the opendevice API.
        AidlClient client = AidlClient.connected("200001", "com.example.oaid", 10401, Collections.singletonMap(
                "https://www.vendor.example/default/scopes", Collections.singletonList("com.huawei.android.hms.opendevice.getOAID")));
        AidlClient.Reply reply = client.call("opendevice.getoaid", new OaidReq(), "HuaweiOpenDevice.API");
        // Checks two statuses: the transport status from the response header, then the common
        // status inside the decoded OaidResp.
        assertEquals(0, reply.statusCode);
        OaidResp resp = reply.body(new OaidResp());
        assertEquals(0, resp.getCommonStatus().getStatusCode());
        return resp;
    }

    @Test
    public void clientReadsOaidAndFlagFromBoundService() throws Exception {
        IBinder binder = bindOaidService();

        // Transaction 1 answers the identifier, the same on a second call; transaction 2 answers 0
        // while tracking is not limited, and OaidUtil gives the same identifier.
        String oaid = transact(binder, 1).readString();
        assertTrue(oaid, oaid.matches(OAID_PATTERN));
        assertEquals(oaid, transact(binder, 1).readString());
        assertEquals(0, transact(binder, 2).readInt());
        assertEquals(oaid, OaidUtil.getOaid());
    }

    @Test
    public void coreServiceAnswersOaidAndSettingsScreenSwitchesTracking() throws Exception {
        OaidResp resp = oaidOverCoreService();
        String oaid = OpenDeviceManager.getInstance().getOaid();
        assertEquals(oaid, resp.getId());
        assertFalse(resp.isTrackLimited());

        // Sending the setting intent starts an activity that Robolectric records; the recorded
        // intent then builds OAIDSettingActivity.
        resp.getSettingIntent().send();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        OAIDSettingActivity activity = Robolectric.buildActivity(OAIDSettingActivity.class, started).setup().get();
        assertEquals(oaid, ((TextView) activity.findViewById(R.id.oaid_value)).getText().toString());
        CompoundButton limit = activity.findViewById(R.id.oaid_limit_tracking);
        assertFalse(limit.isChecked());
        // Clicking the unchecked switch must set the limit in OpenDeviceManager.
        limit.performClick();
        assertTrue(OpenDeviceManager.getInstance().isTrackLimited());
    }

    @Test
    public void limitedTrackingGivesEmptyOaidAndTheFlagOverBothPaths() throws Exception {
        // The limit is set directly: OaidUtil then gives an empty string, transaction 2 answers 1,
        // and the core answer reports tracking as limited.
        OpenDeviceManager.getInstance().setTrackLimited(true);

        assertEquals("", OaidUtil.getOaid());
        assertEquals(1, transact(bindOaidService(), 2).readInt());
        assertTrue(oaidOverCoreService().isTrackLimited());
    }
}
