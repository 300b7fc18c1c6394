/*
 * Drives the login, registration, kick-out and main screens under Robolectric against the stub
 * server that TestSupport exposes. Screens are opened and followed through a Screens instance that
 * closeAll empties after each test. Registration goes from the register form, to phone checking
 * with an SMS code, and back to the login form, with the server store checked at each step. The
 * kick-out test writes a login frame by hand on a raw socket, as a second device would, and then
 * watches the app's login manager.
 */
package com.solsario.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solsario.imservice.event.LoginEvent;
import com.solsario.R;
import com.solsario.TestSupport;
import com.solsario.imservice.manager.IMLoginManager;
import com.solsario.protobuf.IMLogin;
import com.solsario.protobuf.base.DefaultHeader;
import com.solsario.protobuf.base.Header;
import com.solsario.stub.server.User;
import com.solsario.ui.activity.CheckPhoneActivity;
import com.solsario.ui.activity.ContactFragmentActivity;
import com.solsario.ui.activity.LoginActivity;
import com.solsario.ui.activity.MainActivity;
import com.solsario.ui.activity.ModifyStyleActivity;
import com.solsario.ui.activity.RegisterActivity;
import com.solsario.ui.activity.SafeActivity;
import com.solsario.ui.activity.SettingActivity;
import com.solsario.ui.activity.UserTestActivity;
import com.solsario.utils.MD5Utils;

import cn.smssdk.SMSSDK;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.Socket;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Static and only incremented, so phones from newPhone stay distinct across all tests in one
     * run.
     */
    private static int next = 0;
    /**
     * One per test instance, emptied by closeScreens after each test.
     */
    private final Screens screens = new Screens();

    @After
    public void closeScreens() {
        screens.closeAll();
    }

    private static String newPhone() {
        // With next at 4 before the call, this returns "13500000005".
        return "1350000" + String.format("%04d", ++next);
    }

    private LoginActivity typeAndSignIn(String phone, String password) {
        // The returned server is not used here; the call just runs before the login screen opens.
        TestSupport.server();
        LoginActivity activity = screens.open(LoginActivity.class);
        ((EditText) activity.findViewById(R.id.name)).setText(phone);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.sign_in_button).performClick();
        return activity;
    }

    @Test
    public void loginOpensTheMainScreen() {
        String phone = newPhone();
        TestSupport.register(phone, "secret1", "");
        final LoginActivity activity = typeAndSignIn(phone, "secret1");
        // peek leaves the pending start in place, so the next line can still take and inspect it.
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The login screen finishes itself, so back navigation from the main screen does not
        // return to the form.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongPasswordStaysOnTheForm() {
        String phone = newPhone();
        TestSupport.register(phone, "secret1", "");
        final LoginActivity activity = typeAndSignIn(phone, "wrong");
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // A wrong password must show this toast and must not move to another screen.
        assertEquals("登录失败,手机号或密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private RegisterActivity openRegister(String phone, String password, String inviteCode) {
        TestSupport.server();
        LoginActivity login = screens.open(LoginActivity.class);
        login.findViewById(R.id.sign_in_reg_button).performClick();
        // The register screen has to be the one the login screen's register button started.
        RegisterActivity register = screens.follow(login, RegisterActivity.class);
        ((EditText) register.findViewById(R.id.et_usernumber)).setText(phone);
        ((EditText) register.findViewById(R.id.et_userpass)).setText(password);
        ((EditText) register.findViewById(R.id.et_user_code)).setText(inviteCode);
        register.findViewById(R.id.bt_register).performClick();
        return register;
    }

    @Test
    public void registerChecksThePhoneThroughToLogin() {
        TestSupport.holdPosterAfter(LoginEvent.CHECK_PHONE_SUCCESS);
        String inviterPhone = newPhone();
        int inviterId = TestSupport.register(inviterPhone, "secret1", "");
        // The invite code is read from the inviter's stored record, so the new user can be linked
        // to the inviter.
        String inviteCode = TestSupport.server().store().byId(inviterId).inviteCode;
        String phone = newPhone();
        RegisterActivity register = openRegister(phone, "secret2", inviteCode);

        CheckPhoneActivity check = screens.follow(register, CheckPhoneActivity.class);
        User user = TestSupport.server().store().byPhone(phone);
        // RegisterActivity.status is a static field holding the id the server gave the new user.
        assertEquals(user.id, RegisterActivity.status);
        assertEquals(inviterId, user.invitedBy);
        // The stored password is the MD5 form of what was typed, never the plain text.
        assertEquals(MD5Utils.md5Password("secret2"), user.passMd5);
        assertEquals(phone, ((EditText) check.findViewById(R.id.et_phone_number)).getText().toString());

        check.findViewById(R.id.bt_get_code).performClick();
        TestSupport.idle();
        ((EditText) check.findViewById(R.id.et_check_code)).setText(SMSSDK.lastCode(phone));
        check.findViewById(R.id.send_check_code).performClick();
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("注册成功,前往登录？", shadowOf(dialog).getMessage().toString());
        // The positive button of the success dialog is what leads back to the login form.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LoginActivity login = screens.follow(check, LoginActivity.class);
        // the form already open comes back and closes the screens above it, so one login opens
        // one main screen
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK,
                login.getIntent().resolveActivityInfo(login.getPackageManager(), 0).launchMode);
    }

    @Test
    public void registerRefusesAPhoneAlreadyRegistered() {
        String phone = newPhone();
        TestSupport.register(phone, "secret1", "");
        RegisterActivity register = openRegister(phone, "other12", "");
        TestSupport.waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        // No screen is started, and the existing account keeps its first password, so the
        // duplicate did not overwrite it.
        assertNull(shadowOf(register).getNextStartedActivity());
        assertEquals(MD5Utils.md5Password("secret1"), TestSupport.server().store().byPhone(phone).passMd5);
    }

    @Test
    public void registerRefusesAnEmptyField() {
        String phone = newPhone();
        RegisterActivity register = openRegister(phone, "", "");
        // The empty password is caught on the click itself, so the toast is checked before any
        // idling.
        assertEquals("手机号和密码不能为空", ShadowToast.getTextOfLatestToast());
        TestSupport.idle();
        assertNull(shadowOf(register).getNextStartedActivity());
        // No user exists for the phone, so nothing reached the server store.
        assertNull(TestSupport.server().store().byPhone(phone));
    }

    @Test
    public void loginElsewhereKicksOutAndScreensSayIt() throws Exception {
        String phone = newPhone();
        TestSupport.register(phone, "secret1", "");
        TestSupport.login(phone, "secret1");
        // The fresh login starts out not kicked out, so the later wait can only pass because of
        // the second login.
        assertFalse(IMLoginManager.instance().isKickout());

        // the same account logs in on another device
        try (Socket other = new Socket("127.0.0.1", TestSupport.server().msgPort())) {
            IMLogin.IMLoginReq req = IMLogin.IMLoginReq.newBuilder()
                    .setPhone(phone).setPassword(MD5Utils.md5Password("secret1")).build();
            Header h = new DefaultHeader(1, 257);
            // The length field counts the 16-byte header plus the body, and the header is written
            // before the body.
            h.setLength(req.getSerializedSize() + 16);
            OutputStream out = other.getOutputStream();
            out.write(h.encode());
            out.write(req.toByteArray());
            out.flush();
            byte[] head = new byte[16];
            DataInputStream in = new DataInputStream(other.getInputStream());
            in.readFully(head);
            // The reply is read the same way: a 16-byte header whose decoded length minus 16 gives
            // the body size.
            byte[] body = new byte[Header.decode(head).getLength() - 16];
            in.readFully(body);
            assertEquals(0, IMLogin.IMLoginRes.parseFrom(body).getResultCode());
            // Once the second device's login succeeds, the app's login manager must report itself
            // kicked out.
            TestSupport.waitFor(() -> IMLoginManager.instance().isKickout());
        }

        UserTestActivity screen = screens.open(UserTestActivity.class);
        TestSupport.idle();
        screen.findViewById(R.id.userMBTITest).performClick();
        // Once kicked out, a click on the test entry shows the kick-out toast from resources.
        assertEquals(screen.getString(R.string.pc_kick_out_toast), ShadowToast.getTextOfLatestToast());
    }

    /** Clicks the view and checks which screen (and "key") it starts */
    private static void opens(MainActivity main, int id, Class<?> type, String key) {
        main.findViewById(id).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // A null key means the started intent carries no "key" string extra.
        assertEquals(key, next.getStringExtra("key"));
    }

    @Test
    public void mainScreenHasTheTabsAndMyEntries() {
        String phone = newPhone();
        TestSupport.register(phone, "secret1", "");
        TestSupport.login(phone, "secret1");
        MainActivity main = screens.open(MainActivity.class);
        // The internal fragment is the one showing when the main screen first opens.
        assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_internal).getVisibility());
        main.findViewById(R.id.tabbutton_publish).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_publish).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.fragment_internal).getVisibility());
        // The contact tab starts a separate screen instead of switching fragments.
        opens(main, R.id.tabbutton_contact, ContactFragmentActivity.class, null);
        main.findViewById(R.id.tabbutton_my).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_my).getVisibility());
        // No nickname was set for this account, so the my tab shows the phone number as the user
        // name.
        assertEquals(phone, ((TextView) main.findViewById(R.id.userName)).getText().toString());
        opens(main, R.id.user_container, ModifyStyleActivity.class, "modify");
        opens(main, R.id.userInfoPerfectPage, ModifyStyleActivity.class, "perfect");
        opens(main, R.id.userFeelTest, UserTestActivity.class, null);
        opens(main, R.id.safetyPage, SafeActivity.class, null);
        opens(main, R.id.settingPage, SettingActivity.class, null);
    }
}
