package deluxe;

import deluxe.timetable.rest.DeluxeRestAPI;

import java.net.URL;

import org.junit.After;
import org.junit.Before;

import server.SyncServer;

/**
 * Runs each test against a fresh server stand-in on this machine, at the address the build hands
 * the app in deluxe.rest.url.
 */
public abstract class ServerTestCase extends AppTestCase {

    protected SyncServer server;

    @Before
    public void startServer() throws Exception {
        server = SyncServer.start(new URL(DeluxeRestAPI.BASE_URL).getPort());
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
