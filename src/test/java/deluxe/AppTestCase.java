package deluxe;

import android.content.Context;

import deluxe.core.dbmanager.DatabaseManager;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the app's tests: each test starts with a fresh application and a fresh database, since
 * the managers keep their greenDAO session in static fields.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @Before
    public void resetDatabase() throws Exception {
        DatabaseManager.daoSession = null;
        Field master = DatabaseManager.class.getDeclaredField("daoMaster");
        master.setAccessible(true);
        master.set(null, null);
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }
}
