package com.rentelin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;

import com.rentelin.constants.ConstantsValues;
import com.rentelin.service.SipService;
import com.rentelin.sip.SipManager;
import com.tj.telecom.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import stubserver.StubServers;

/** What every job test shares: the stand-in servers, the app's own start, and logging in as a user does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @BeforeClass
    public static void startServers() {
        StubServers.start();
    }

    @AfterClass
    public static void stopServers() {
        StubServers.stop();
    }

    protected Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Mode 0 is private. commit, unlike apply, finishes the write before the service below is
        // created.
        app.getSharedPreferences("XTSafeHat", 0).edit().putString(ConstantsValues.IP, "127.0.0.1").commit();
        // The host runs the service that XTApplication.onCreate asked for.
        Intent service = shadowOf(app).getNextStartedService();
        // Robolectric records started services instead of running them, so the test checks that
        // the recorded one is SipService. It then creates and starts that service itself, with
        // start id 1.
        assertEquals(SipService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(SipService.class, service).create().startCommand(0, 1);
    }

    @After
    public void tearDown() {
        // Ends the SIP stack this test's login created, as the app's offline path does.
        if (SipManager.server != null) {
            SipManager.offline();
        }
    }

    protected static void waitFor(Callable<Boolean> done) throws Exception {
        // Polls for up to 20 seconds. Each round fails the test once the deadline has passed;
        // otherwise it runs the main looper's queued work, so results posted from background
        // threads land, and then sleeps 50 ms.
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** Waits for the activity that the screen starts; a screen that finished itself is destroyed, as the host does. */
    protected static Intent next(ActivityController<? extends Activity> from) throws Exception {
        // A one-element array lets the lambda store the intent it found, since locals captured by
        // a lambda must be effectively final.
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from.get()).getNextStartedActivity()) != null);
        // A screen that is still open is left alive, so callers can use it again after this
        // returns.
        if (from.get().isFinishing()) {
            from.pause().stop().destroy();
        }
        return next[0];
    }

    protected ActivityController<LoginActivity> openLogin() throws Exception {
        // The login screen is built from the intent LoadingActivity recorded, so it gets whatever
        // extras it was started with.
        Intent intent = next(Robolectric.buildActivity(LoadingActivity.class).setup());
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, intent).setup();
    }

    protected void typeAndLogin(Activity login, String user, String password) {
        ((EditText) login.findViewById(R.id.et_username)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.login).performClick();
    }

    protected MainActivity loginAsZhangsan() throws Exception {
        return loginAs("zhangsan", "123456");
    }

    /** Logs in from the launcher as a user does and opens the main screen it reaches. */
    protected MainActivity loginAs(String user, String password) throws Exception {
        ActivityController<LoginActivity> login = openLogin();
        typeAndLogin(login.get(), user, password);
        // next also destroys the login screen if it finished itself, leaving MainActivity as the
        // live screen.
        Intent main = next(login);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    /** The gallery's content provider: one image row whose DATA column is the file's path. */
    public static class Gallery extends ContentProvider {
        /**
         * Set by a test before the provider is queried. Each query returns this one value whatever
         * the uri, projection or selection.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            c.addRow(new Object[] {path});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported: insert gives null, and delete and update report zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
