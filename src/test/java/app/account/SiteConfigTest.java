/*
 * Checks SiteCountryManager's lookups of site ids, server URLs and agreement states. The lookups
 * come from the shipped config, from a newer config that a lookup miss downloads, or from a newer
 * config file already stored. SiteCountryManager is a singleton that reloadData refills from
 * whichever config is current. So each test that stores a config deletes the file and reloads in
 * finally, and the next test sees the shipped data again.
 */
package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubs.server.AccountServerStub;
import testsupport.AppTestBase;

public class SiteConfigTest extends AppTestBase {
    @Test
    public void lookupsComeFromTheShippedConfig() {
        SiteCountryManager sites = SiteCountryManager.getInstance();
        sites.reloadData();
        // The lookups pass country codes in either case ("gb" here, "GB" and "CN" below), and each
        // test expects the same site for both cases.
        assertEquals(5, sites.getSiteId("gb"));
        assertEquals("https://account.stub.test/AccountServer", sites.getAccountServerUrl(1));
        assertEquals("https://site.stub.test/CAS", sites.getCasServerUrl(5));
        assertEquals("https://qr.stub.test", sites.getQrServerUrl(0));
        assertTrue(sites.isCountryListEnabled());
        assertEquals("agree", sites.getAgreementState("CN"));
        assertEquals("ignore", sites.getAgreementState("GB"));
        assertTrue(SiteCountryManager.isSecondAgreement("GB", 5));
        assertEquals("12011", sites.getAgreementCode("12", 1, "CN"));
    }

    @Test
    public void aMissingSiteStartsTheDownloadOfTheNewerConfig() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Publishes a version 3 config on the AccountServerStub that adds site 8 and maps NL to
        // it; the shipped config has neither.
        AccountServerStub.publishSiteConfig("<global-cfg version=\"3\"><site-list domain='{\"as\":\"account.stub.test\"}'>"
            + "<site id=\"1\" as=\"account.stub.test\" cas=\"cas.stub.test\" qrs=\"qr.stub.test\"/>"
            + "<site id=\"8\" as=\"site.stub.test\" cas=\"cas.stub.test\" qrs=\"qr.stub.test\"/></site-list>"
            + "<country iso-2code=\"NL\" calling-code=\"31\" site-id=\"8\"/><other deviceid3=\"0\"/></global-cfg>",
            "Tue, 15 Dec 2026 10:00:00 GMT");
        SiteCountryManager sites = SiteCountryManager.getInstance();
        sites.reloadData();
        try {
            // The result is ignored. Site 8 is absent at this point, and the call is made so that
            // the newer config gets fetched.
            sites.getAccountServerUrl(8);
            // The download finishes in the background, so this polls up to 100 × 50 ms = 5 s until
            // NL resolves to 8.
            for (int i = 0; i < 100 && sites.getSiteId("NL") != 8; i++) {
                Thread.sleep(50);
            }
            assertEquals(8, sites.getSiteId("NL"));
            assertEquals("https://site.stub.test/AccountServer", sites.getAccountServerUrl(8));
        } finally {
            app.deleteFile("global_cfg_for_android_car.xml");
            sites.reloadData();
        }
    }

    @Test
    public void newerDownloadedConfigWins() {
        Application app = RuntimeEnvironment.getApplication();
        // A version 2 config that knows only FR on site 7 and carries a domain JSON with as, cas
        // and qrs hosts on its site-list.
        String newer = "<global-cfg version=\"2\"><site-list domain='{\"as\":\"a.stub.test\",\"cas\":\"c.stub.test\","
            + "\"qrs\":\"q.stub.test\"}'><site id=\"7\" as=\"account.stub.test\" cas=\"cas.stub.test\" qrs=\"qr.stub.test\"/>"
            + "</site-list><country iso-2code=\"FR\" calling-code=\"33\" site-id=\"7\"/><other deviceid3=\"0\"/></global-cfg>";
        SiteConfigParser.writeFileContent(app, "global_cfg_for_android_car.xml", newer);
        SiteCountryManager sites = SiteCountryManager.getInstance();
        sites.reloadData();
        try {
            assertEquals(7, sites.getSiteId("FR"));
            // GB is missing from the newer file and yields 0, so nothing from the shipped config
            // is merged in.
            assertEquals(0, sites.getSiteId("GB"));
            // Site 0 takes its host from the site-list domain JSON, which gives a.stub.test here.
            assertEquals("https://a.stub.test/AccountServer", sites.getAccountServerUrl(0));
        } finally {
            app.deleteFile("global_cfg_for_android_car.xml");
            sites.reloadData();
        }
    }
}
