package com.solsario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.solsario.DB.sp.SystemConfigSp;
import com.solsario.imservice.event.LoginEvent;
import com.solsario.imservice.event.UserInfoEvent;
import com.solsario.imservice.manager.IMLoginManager;
import com.solsario.imservice.service.IMService;
import com.solsario.stub.server.StubServer;
import com.solsario.stub.server.User;
import com.solsario.utils.MD5Utils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * Shared setup for the tests: the replacement server on loopback, users put straight into its
 * store, a login through IMLoginManager, and waiting on the main looper.
 */
public final class TestSupport {

    private static final long WAIT_MILLIS = 10 * 1000;
    private static StubServer server;

    private TestSupport() {
    }

    /**
     * The replacement server, started once (free loopback ports); SystemConfigSp's LOGINSERVER
     * points at it.
     */
    public static synchronized StubServer server() {
        if (server == null) {
            try {
                server = StubServer.start(0, 0, 0);
            } catch (IOException e) {
                throw new IllegalStateException("cannot start the stub server", e);
            }
            System.setProperty(SystemConfigSp.LOGIN_SERVER_PROPERTY, server.loginServerUrl());
        }
        SystemConfigSp.instance().setStrConfig(SystemConfigSp.SysCfgDimension.LOGINSERVER, server.loginServerUrl());
        return server;
    }

    /** Puts a user into the server's store (setup only) and returns the new id. */
    public static int register(String phone, String password, String inviteCode) {
        User user = server().store().addUser(phone, MD5Utils.md5Password(password), inviteCode);
        if (user == null) {
            throw new IllegalStateException("phone already registered: " + phone);
        }
        return user.id;
    }

    /**
     * Logs in through IMLoginManager and waits for LOGIN_OK; also makes IMService bindable so
     * that the screens' IMServiceConnector gets the service.
     */
    public static void login(String phone, String password) {
        server();
        bindIMService();
        final IMLoginManager loginManager = IMLoginManager.instance();
        loginManager.login(phone, password);
        waitFor(() -> {
            LoginEvent status = loginManager.getLoginStatus();
            return status == LoginEvent.LOGIN_OK || status == LoginEvent.LOGIN_AUTH_FAILED
                    || status == LoginEvent.LOGIN_INNER_FAILED;
        });
        assertEquals("login of " + phone, LoginEvent.LOGIN_OK, loginManager.getLoginStatus());
        assertEquals(phone, loginManager.getLoginInfo().getPhone());
    }

    /**
     * Makes bindService(IMService) hand out a real IMService binder in this test's application
     * (Robolectric otherwise connects with a null binder).
     */
    public static IMService bindIMService() {
        Application app = RuntimeEnvironment.getApplication();
        IMService service = Robolectric.setupService(IMService.class);
        IBinder binder = service.onBind(new Intent(app, IMService.class));
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, IMService.class), binder);
        return service;
    }

    /** Runs the main looper until cond holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        while (true) {
            idle();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met within " + WAIT_MILLIS + " ms");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                fail("interrupted");
            }
        }
    }

    /**
     * Holds the thread that posts event off the main thread for a while after the post, as a busy
     * device may, so the main thread handles the event before that thread goes on. Registered
     * after every screen's subscription.
     */
    public static void holdPosterAfter(Object event) {
        EventBus.getDefault().register(new PosterHold(event), -1);
    }

    public static class PosterHold {
        private final Object event;

        PosterHold(Object event) {
            this.event = event;
        }

        public void onEvent(UserInfoEvent posted) {
            hold(posted);
        }

        public void onEvent(LoginEvent posted) {
            hold(posted);
        }

        private void hold(Object posted) {
            if (posted == event && Looper.myLooper() != Looper.getMainLooper()) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    /** Runs everything due on the main looper now. */
    public static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
