/*
 * Exercises the contact tab's money screens for user A, who sits at the top of the invite tree
 * that setUp registers. Worked through the per-level rule: level one holds B and E (2 × 10 = 20),
 * level two holds C (5) and level three holds D (2), which makes 27. The helpers chain together.
 * contact opens the tab once per test, openThirdDegree opens the info screen from it, and
 * openWithdraw goes from there through the first choice of the way dialog to the form. submit
 * fills the form, taps submit, waits for a new dialog and returns that dialog's message.
 */
package com.solsario.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solsario.imservice.event.UserInfoEvent;
import com.solsario.R;
import com.solsario.TestSupport;
import com.solsario.ui.activity.ContactFragmentActivity;
import com.solsario.start.Screens;
import com.solsario.ui.activity.GetMoneyContactActivity;
import com.solsario.ui.activity.MainActivity;
import com.solsario.ui.activity.SpreadMoneyInfoActivity;
import com.solsario.ui.activity.ThirdDegreeInfoActivity;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Contact tab and money: third degree, withdrawal, spread list. Users register with each other's
 * invite codes: A invited B and E, B invited C, C invited D (server rule: 10 / 5 / 2 per level).
 */
@RunWith(RobolectricTestRunner.class)
public class MoneyTest {

    /**
     * Counter behind newPhone; it only goes up, so each registration in this class gets a new
     * number.
     */
    private static int next = 0;
    private String phoneA;
    private int idB;
    private final Screens screens = new Screens();
    private ContactFragmentActivity contact;

    private static String newPhone() {
        // The "13770" prefix keeps these numbers apart from those of the other test classes.
        return "13770" + String.format("%06d", ++next);
    }

    private static String codeOf(int id) {
        return TestSupport.server().store().byId(id).inviteCode;
    }

    @Before
    public void setUp() {
        // Clears sticky EventBus events, so a sticky event posted earlier cannot reach the screens
        // opened in this test.
        EventBus.getDefault().removeAllStickyEvents();
        phoneA = newPhone();
        int a = TestSupport.register(phoneA, "secret1", "");
        // The order matters, because each registration uses the invite code of a user created
        // before it.
        idB = TestSupport.register(newPhone(), "secret1", codeOf(a));
        int c = TestSupport.register(newPhone(), "secret1", codeOf(idB));
        TestSupport.register(newPhone(), "secret1", codeOf(c));
        TestSupport.register(newPhone(), "secret1", codeOf(a));
        // Only A logs in, so every amount is read from A's point of view.
        TestSupport.login(phoneA, "secret1");
    }

    @After
    public void tearDown() {
        screens.closeAll();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The main screen's contact tab (opened once per test) */
    private ContactFragmentActivity contact() {
        // Cached on the instance. JUnit 4 makes a new instance for each test, so the main screen
        // is opened once per test.
        if (contact == null) {
            MainActivity main = screens.open(MainActivity.class);
            main.findViewById(R.id.tabbutton_contact).performClick();
            contact = screens.follow(main, ContactFragmentActivity.class);
        }
        return contact;
    }

    private ThirdDegreeInfoActivity openThirdDegree() {
        contact().findViewById(R.id.thirdDegreePage).performClick();
        return screens.follow(contact, ThirdDegreeInfoActivity.class);
    }

    private GetMoneyContactActivity openWithdraw() {
        ThirdDegreeInfoActivity info = openThirdDegree();
        info.findViewById(R.id.bt_get_money).performClick();
        // The dialog that offers the withdrawal ways; item 0 leads to the form.
        AlertDialog ways = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(ways).clickOnItem(0);
        return screens.follow(info, GetMoneyContactActivity.class);
    }

    private static String submit(GetMoneyContactActivity form, String account, String repeat, String money) {
        // Kept so that waitFor can tell the reply dialog apart from whatever dialog was latest
        // before the tap.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) form.findViewById(R.id.et_account_edit)).setText(account);
        ((EditText) form.findViewById(R.id.et_repeat_account)).setText(repeat);
        ((EditText) form.findViewById(R.id.et_money_number)).setText(money);
        form.findViewById(R.id.bt_submit_money).performClick();
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void thirdDegreeShowsCountsAndMoneyPerLevel() {
        ThirdDegreeInfoActivity info = openThirdDegree();
        assertEquals("2人", text(info, R.id.tv_one_count));
        // Two users at 10 each give 20.0.
        assertEquals("20.0", text(info, R.id.tv_one_money));
        assertEquals("1人", text(info, R.id.tv_two_count));
        assertEquals("1人", text(info, R.id.tv_third_count));
        // One user at level three, at 2.
        assertEquals("2", text(info, R.id.tv_third_money));
        // The sum 20 + 5 + 2 gives 27; nothing has been withdrawn yet, so the surplus is also 27.
        assertEquals("总积分:27", text(info, R.id.tv_total_money));
        assertEquals("27", text(info, R.id.tv_surplus_money));
    }

    @Test
    public void withdrawalLowersTheSurplusAndMoreIsRefused() {
        TestSupport.holdPosterAfter(UserInfoEvent.GET_MONEY_RSP_OK);
        GetMoneyContactActivity form = openWithdraw();
        // Accounts that do not match are refused with a dialog.
        assertEquals("你输入的两次账号不一样，请认真核对", submit(form, "acc-1", "acc-2", "5"));
        ((EditText) form.findViewById(R.id.et_repeat_account)).setText("acc-1");
        ((EditText) form.findViewById(R.id.et_money_number)).setText(".");
        // An amount of "." fails the format check and is reported by a toast rather than a dialog,
        // so submit and its wait for a dialog are not used here.
        form.findViewById(R.id.bt_submit_money).performClick();
        assertEquals("金额格式不正确", ShadowToast.getTextOfLatestToast());
        // 27.5 is more than the surplus of 27 and is refused on the screen.
        assertEquals("余额不足，请确认", submit(form, "acc-1", "acc-1", "27.5"));
        // 27 minus 20 leaves 7, which a newly opened info screen shows.
        assertEquals("提现成功,请耐心等待", submit(form, "acc-1", "acc-1", "20"));
        assertEquals("7", text(openThirdDegree(), R.id.tv_surplus_money));
        // The same form still holds the old surplus (27): the server refuses 8 of the 7 left.
        assertEquals("提现失败,请稍后再试", submit(form, "acc-1", "acc-1", "8"));
        ThirdDegreeInfoActivity after = openThirdDegree();
        // The paid-out total holds only the 20 that went through; the refused 8 is not counted.
        assertEquals("20", text(after, R.id.tv_old_pay_money));
        assertEquals("7", text(after, R.id.tv_surplus_money));
    }

    @Test
    public void spreadListDrillsDownThreeLevels() {
        TestSupport.holdPosterAfter(UserInfoEvent.SPREAD_MONEY_RSP_OK);
        contact().findViewById(R.id.spreadMoneyPage).performClick();
        SpreadMoneyInfoActivity spread = screens.follow(contact, SpreadMoneyInfoActivity.class);
        ListView list = (ListView) spread.findViewById(R.id.lv_spread_money_list);
        // Level one lists two rows, B and E.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        TextView row = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_spread_count);
        assertEquals("直接推广：1人", row.getText().toString());
        // The first row counts one user directly below it and one more a level further down.
        TextView in = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_spread_in_count);
        assertEquals("间接推广：1人", in.getText().toString());
        for (int level = 2; level <= 3; level++) {
            // Kept so the wait can detect the reload: each tap on row 0 replaces the adapter with
            // the next level down.
            Object before = list.getAdapter();
            list.performItemClick(null, 0, 0);
            TestSupport.waitFor(() -> list.getAdapter() != before);
            // Levels two and three each hold a single user.
            assertEquals(1, list.getAdapter().getCount());
        }
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // A tap at the third level asks for a fourth level, which is refused with a dialog while
        // the list stays in place.
        list.performItemClick(null, 0, 0);
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("只能查看到第三级推广!",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // the third level stays on the screen
        assertEquals(1, list.getAdapter().getCount());
    }
}
