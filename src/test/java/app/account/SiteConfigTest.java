package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import testsupport.AppTestBase;

public class SiteConfigTest extends AppTestBase {
    @Test
    public void lookupsComeFromTheShippedConfig() {
        SiteCountryManager sites = SiteCountryManager.getInstance();
        sites.reloadData();
        assertEquals(5, sites.getSiteId("gb"));
        assertEquals("https://account.stub.test/AccountServer", sites.getAccountServerUrl(1));
        assertEquals("https://site.stub.test/CAS", sites.getCasServerUrl(5));
        assertEquals("https://qr.stub.test", sites.getServerUrl(0));
        assertTrue(sites.isCountryListEnabled());
        assertEquals("agree", sites.getAgreementState("CN"));
        assertEquals("ignore", sites.getAgreementState("GB"));
        assertTrue(SiteCountryManager.isSecondAgreement("GB", 5));
        assertEquals("12011", sites.getAgreementCode("12", 1, "CN"));
    }

    @Test
    public void newerDownloadedConfigWins() {
        Application app = RuntimeEnvironment.getApplication();
        String newer = "<global-cfg version=\"2\"><site-list domain='{\"as\":\"a.stub.test\",\"cas\":\"c.stub.test\","
            + "\"qrs\":\"q.stub.test\"}'><site id=\"7\" as=\"account.stub.test\" cas=\"cas.stub.test\" qrs=\"qr.stub.test\"/>"
            + "</site-list><country iso-2code=\"FR\" calling-code=\"33\" site-id=\"7\"/><other deviceid3=\"0\"/></global-cfg>";
        SiteConfigParser.writeFileContent(app, "global_cfg_for_android_car.xml", newer);
        SiteCountryManager sites = SiteCountryManager.getInstance();
        sites.reloadData();
        try {
            assertEquals(7, sites.getSiteId("FR"));
            assertEquals(0, sites.getSiteId("GB"));
            assertEquals("https://a.stub.test/AccountServer", sites.getAccountServerUrl(0));
        } finally {
            app.deleteFile("global_cfg_for_android_car.xml");
            sites.reloadData();
        }
    }
}
