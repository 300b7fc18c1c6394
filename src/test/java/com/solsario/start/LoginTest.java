package com.solsario.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.solsario.R;
import com.solsario.TestSupport;
import com.solsario.ui.activity.LoginActivity;
import com.solsario.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private static int next = 0;

    private static String newPhone() {
        return "1350000" + String.format("%04d", ++next);
    }

    private LoginActivity typeAndSignIn(String phone, String password) {
        TestSupport.server();
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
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
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongPasswordStaysOnTheForm() {
        String phone = newPhone();
        TestSupport.register(phone, "secret1", "");
        final LoginActivity activity = typeAndSignIn(phone, "wrong");
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("登录失败,手机号或密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
