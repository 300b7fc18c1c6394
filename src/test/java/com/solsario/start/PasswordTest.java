/*
 * Drives the app's password screens end to end under Robolectric: resetting a forgotten password
 * from the login form with an SMS code, changing it from the safety screen, and logging out. Each
 * test takes a fresh phone number from newPhone, registers or logs in through TestSupport, then
 * clicks through activities that Screens opens from the intents each screen starts. resetFromLogin
 * and changePassword hold the shared click sequences. resetFromLogin also stores the reset screen
 * in the reset field so a test can follow where its dialog leads. Results are checked on toasts,
 * alert dialogs, the next started activity and the server store.
 */
package com.solsario.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.solsario.R;
import com.solsario.TestSupport;
import com.solsario.ui.activity.ForgetPassCheckPhoneActivity;
import com.solsario.ui.activity.LoginActivity;
import com.solsario.imservice.manager.IMLoginManager;
import com.solsario.stub.server.User;
import com.solsario.ui.activity.MainActivity;
import com.solsario.ui.activity.ModifyPasswordActivity;
import com.solsario.ui.activity.ResetPasswordActivity;
import com.solsario.ui.activity.SafeActivity;
import com.solsario.utils.MD5Utils;

import cn.smssdk.SMSSDK;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    /**
     * Shared by every test in the class and only ever incremented, so each newPhone call gives a
     * number not used before in the run.
     */
    private static int next = 0;
    private final Screens screens = new Screens();
    /**
     * Set by resetFromLogin. Tests follow the dialog's button from this screen, so it may be read
     * only after a resetFromLogin call.
     */
    private ResetPasswordActivity reset;

    /**
     * Appends the counter zero-padded to four digits: the first call returns 13800000001 and the
     * second 13800000002.
     */
    private static String newPhone() {
        return "1380000" + String.format("%04d", ++next);
    }

    @After
    public void closeScreens() {
        // Runs after every test so that screens opened by one test do not stay alive into the
        // next.
        screens.closeAll();
    }

    private static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** From the login form: forgotten password, SMS code, new password typed twice and sent */
    private AlertDialog resetFromLogin(LoginActivity login, String phone, String newPass) {
        TestSupport.server();
        login.findViewById(R.id.bt_forget_pass).performClick();
        ForgetPassCheckPhoneActivity check = screens.follow(login, ForgetPassCheckPhoneActivity.class);
        type(check, R.id.et_phone_number, phone);
        check.findViewById(R.id.bt_get_code).performClick();
        // Lets the code request run before SMSSDK.lastCode is asked for the code sent to this
        // phone.
        TestSupport.idle();
        type(check, R.id.et_check_code, SMSSDK.lastCode(phone));
        check.findViewById(R.id.send_check_code).performClick();
        reset = screens.follow(check, ResetPasswordActivity.class);
        type(reset, R.id.et_reset_new_pass, newPass);
        type(reset, R.id.et_reset_repeat_new_pass, newPass);
        reset.findViewById(R.id.reset_pass_submit).performClick();
        // The submit reply arrives asynchronously, so the dialog is read only once one has been
        // shown.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private LoginActivity signIn(LoginActivity login, String phone, String password) {
        type(login, R.id.name, phone);
        type(login, R.id.password, password);
        login.findViewById(R.id.sign_in_button).performClick();
        return login;
    }

    @Test
    public void forgottenPasswordIsResetAndOnlyTheNewOneLogsIn() {
        String phone = newPhone();
        TestSupport.register(phone, "oldpass1", "");
        LoginActivity first = screens.open(LoginActivity.class);
        AlertDialog dialog = resetFromLogin(first, phone, "newpass1");
        assertEquals("密码重置成功,前往登录!", shadowOf(dialog).getMessage().toString());
        // Confirming the success dialog makes the reset screen start the login form that the next
        // line follows.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LoginActivity login = screens.follow(reset, LoginActivity.class);

        signIn(login, phone, "oldpass1");
        TestSupport.waitFor(() -> "登录失败,手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // getNextStartedActivity also removes the intent it returns. After a failed login the
        // queue is therefore empty, and the later peek sees only what the second sign-in starts.
        assertNull(shadowOf(login).getNextStartedActivity());
        signIn(login, phone, "newpass1");
        // peek leaves the intent queued so that the assertion below can take it with
        // getNextStartedActivity.
        TestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void resetForAPhoneNoUserHasIsRefused() {
        String phone = newPhone();
        AlertDialog dialog = resetFromLogin(screens.open(LoginActivity.class), phone, "newpass1");
        assertEquals("手机号没有关联用户!", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // For a phone with no user, the dialog's button leads back to the phone check screen, and
        // no user is created for that number.
        screens.follow(reset, ForgetPassCheckPhoneActivity.class);
        assertNull(TestSupport.server().store().byPhone(phone));
    }

    /** Logged in, on the main screen's "my" tab */
    private MainActivity mainScreen(String phone, String password) {
        TestSupport.register(phone, password, "");
        TestSupport.login(phone, password);
        MainActivity main = screens.open(MainActivity.class);
        main.findViewById(R.id.tabbutton_my).performClick();
        return main;
    }

    /**
     * Types the same new password into both the new and the repeat fields, so they always match
     * here and any refusal comes from the old password.
     */
    private ModifyPasswordActivity changePassword(SafeActivity safe, String oldPass, String newPass) {
        safe.findViewById(R.id.bt_modify_pass).performClick();
        ModifyPasswordActivity modify = screens.follow(safe, ModifyPasswordActivity.class);
        type(modify, R.id.et_old_pass, oldPass);
        type(modify, R.id.et_new_pass, newPass);
        type(modify, R.id.et_repeat_new_pass, newPass);
        modify.findViewById(R.id.submit_pass).performClick();
        return modify;
    }

    @Test
    public void changedPasswordLogsOutToTheLoginForm() {
        String phone = newPhone();
        MainActivity main = mainScreen(phone, "oldpass1");
        main.findViewById(R.id.safetyPage).performClick();
        changePassword(screens.follow(main, SafeActivity.class), "oldpass1", "newpass1");
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Once the success dialog is confirmed, the main screen opens the login form. The server
        // must then hold the MD5 of the new password, the client login id must be back to 0, and
        // the user must have no online entry.
        screens.follow(main, LoginActivity.class);
        User user = TestSupport.server().store().byPhone(phone);
        assertEquals(MD5Utils.md5Password("newpass1"), user.passMd5);
        assertEquals(0, IMLoginManager.instance().getLoginId());
        assertNull(TestSupport.server().store().online(user.id));
    }

    @Test
    public void wrongOldPasswordIsRefused() {
        String phone = newPhone();
        TestSupport.register(phone, "oldpass1", "");
        TestSupport.login(phone, "oldpass1");
        // Opens the safety screen directly, without the main screen, because only a logged-in
        // session is needed.
        ModifyPasswordActivity modify = changePassword(screens.open(SafeActivity.class), "wrong12", "newpass1");
        TestSupport.waitFor(() -> "原始密码错误,修改失败".equals(ShadowToast.getTextOfLatestToast()));
        // The modify screen finishes even when the old password is wrong, and the stored hash
        // stays that of the original password.
        assertTrue(modify.isFinishing());
        assertEquals(MD5Utils.md5Password("oldpass1"), TestSupport.server().store().byPhone(phone).passMd5);
    }

    @Test
    public void exitLogsOutToTheLoginForm() {
        String phone = newPhone();
        MainActivity main = mainScreen(phone, "secret1");
        // The login id is saved before exiting because the client resets it to 0 on logout. The
        // server's online entry is then looked up by this saved id.
        int id = IMLoginManager.instance().getLoginId();
        assertTrue(TestSupport.server().store().online(id) != null);
        main.findViewById(R.id.exitPage).performClick();
        screens.follow(main, LoginActivity.class);
        assertEquals(0, IMLoginManager.instance().getLoginId());
        assertNull(TestSupport.server().store().online(id));
    }
}
