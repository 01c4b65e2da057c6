/*
 * Checks RallabexApi's calls against a StubApiServer that is started once on a free port and
 * serves stubs/data. Each test points RallabexApiCall.SERVER_PROPERTY at a server before calling,
 * and clearSetting() removes it after every test so later tests begin with it unset. The first
 * test checks that each call returns the server's body. The second checks that error statuses
 * still come back as bodies, while an unreachable server or a 404 gives null.
 */
package rallabex.droid.api;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import java.nio.file.Paths;

import rallabex.droid.AppTestBase;
import rallabex.stub.StubApiServer;

public class RallabexApiTest {
    private static String base;

    @BeforeClass
    public static void startStub() throws Exception {
        base = new StubApiServer(0, Paths.get("stubs/data")).start();
    }

    @After
    public void clearSetting() {
        System.clearProperty(RallabexApiCall.SERVER_PROPERTY);
    }

    @Test
    public void callsReturnTheServersBody() {
        System.setProperty(RallabexApiCall.SERVER_PROPERTY, base);
        // The banner link carries the stub's own address, since the stub writes its address over
        // the site named in the data.
        assertTrue(RallabexApi.getBanner().contains(base + "/test_folder/mobileapp/images/banner1.png"));
        assertTrue(RallabexApi.getMenu().contains("\"Products\""));
        assertTrue(RallabexApi.getNews().contains("\"Factory tour\""));
        String detail = RallabexApi.getNotification("2");
        assertTrue(detail.contains("\"status\":\"success\"") && detail.contains("Caring for glazed tiles"));
        // POST, form-encoded: the token arrives whole, with type android
        assertEquals("{\"status\":\"success\",\"result\":{\"token\":\"a b&c=d\",\"type\":\"android\"}}",
                RallabexApi.getAppDetail("a b&c=d"));
    }

    @Test
    public void serverErrorsKeepTheirStatusAndFailedCallsGiveNull() throws Exception {
        System.setProperty(RallabexApiCall.SERVER_PROPERTY, base);
        // No news has id 99; the answer is still a body, with status error.
        assertTrue(RallabexApi.getNotification("99").contains("\"status\":\"error\""));
        assertTrue(RallabexApi.getAppDetail("").contains("\"status\":\"error\""));

        // no server answers, and a server that answers 404
        for (String server : new String[]{AppTestBase.serverDown(), base + "/missing"}) {
            System.setProperty(RallabexApiCall.SERVER_PROPERTY, server);
            assertNull(RallabexApi.getBanner());
            assertNull(RallabexApi.getMenu());
            assertNull(RallabexApi.getNews());
            assertNull(RallabexApi.getNotification("1"));
            assertNull(RallabexApi.getAppDetail("token"));
        }
    }
}
