package deluxe;

import deluxe.timetable.rest.DeluxeRestAPI;
import deluxe.timetable.user.UserManager;
import deluxe.timetable.user.profile.Credentials;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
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

    /**
     * Signs a user up on the server as another device would, stores the credentials in the app
     * and returns the session cookie of a sign-in.
     */
    protected static String signedUp(String mail, String password) throws Exception {
        String user = "{\"identificator\":\"" + mail + "\",\"password\":\"" + password + "\"}";
        post("usersapiv1/user/register", user, null);
        HttpURLConnection signIn = post("usersapiv1/user/authenticate", user, null);
        Credentials credentials = new Credentials();
        credentials.setIdentificator(mail);
        credentials.setPassword(password);
        new UserManager(context()).saveCredentials(credentials);
        return signIn.getHeaderField("Set-Cookie").split(";")[0];
    }

    /** Posts JSON to the server; the answer is read from the returned connection. */
    protected static HttpURLConnection post(String path, String json, String cookie) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(DeluxeRestAPI.getAbsolutePath(path)).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        if (cookie != null) {
            connection.setRequestProperty("Cookie", cookie);
        }
        connection.getOutputStream().write(json.getBytes("UTF-8"));
        connection.getResponseCode();
        return connection;
    }

    protected static String body(HttpURLConnection connection) throws Exception {
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int b; (b = in.read()) >= 0;) {
            out.write(b);
        }
        return out.toString("UTF-8");
    }
}
