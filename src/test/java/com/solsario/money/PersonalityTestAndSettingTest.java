/*
 * Drives the "my" tab to the personality tests and to settings. The Holland test picks its test
 * type, checks the three-question list, answers through answer, and checks both the warning for
 * unanswered questions and the final scored result, all read from the latest dialog. The settings
 * test only checks that the screen opens and is not finishing.
 */
package com.solsario.money;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.solsario.imservice.event.UserInfoEvent;
import com.solsario.R;
import com.solsario.TestSupport;
import com.solsario.start.Screens;
import com.solsario.ui.activity.MainActivity;
import com.solsario.ui.activity.SettingActivity;
import com.solsario.ui.activity.UserTestActivity;
import com.solsario.ui.activity.UserTestQuestionActivity;
import com.solsario.ui.adapter.TestQuestionAdapter;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The "my" tab: personality tests (552/553, 560/561) and settings. */
@RunWith(RobolectricTestRunner.class)
public class PersonalityTestAndSettingTest {

    private static int next = 0;
    private final Screens screens = new Screens();

    private static String newPhone() {
        // The "13772" prefix keeps these numbers apart from those of the other test classes; the
        // counter only goes up.
        return "13772" + String.format("%06d", ++next);
    }

    @After
    public void tearDown() {
        screens.closeAll();
    }

    /** Opens the main screen, its "my" tab, and taps the entry; returns the main screen */
    private MainActivity myEntry(int entry) {
        MainActivity main = screens.open(MainActivity.class);
        main.findViewById(R.id.tabbutton_my).performClick();
        // The tab is switched before the entry is tapped, because the entry views belong to that
        // tab.
        main.findViewById(entry).performClick();
        return main;
    }

    private static void answer(ListView list, int row, int option) {
        View view = list.getAdapter().getView(row, null, list);
        // option is 1-based, so option 2 checks the second radio button; a value outside 1 to 5
        // throws ArrayIndexOutOfBoundsException.
        int[] ids = {R.id.rd_test_option1, R.id.rd_test_option2, R.id.rd_test_option3,
                R.id.rd_test_option4, R.id.rd_test_option5};
        ((RadioButton) view.findViewById(ids[option - 1])).setChecked(true);
    }

    private static String message() {
        // Returns the message of the most recent dialog, so callers must make sure a new one has
        // been shown first.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void hollandTestIsScoredFromTheAnswers() {
        TestSupport.holdPosterAfter(UserInfoEvent.TEST_QUESTION_INFO_RSP_OK);
        EventBus.getDefault().removeAllStickyEvents();
        String phone = newPhone();
        TestSupport.register(phone, "secret1", "");
        TestSupport.login(phone, "secret1");
        UserTestActivity tests = screens.follow(myEntry(R.id.userFeelTest), UserTestActivity.class);
        // Runs pending work so the tests screen has finished loading before the tap.
        TestSupport.idle();
        tests.findViewById(R.id.userHollandTest).performClick();
        TestSupport.waitFor(() -> shadowOf(tests).peekNextStartedActivity() != null);
        // peekNextStartedActivity leaves the intent in the queue; the extra must be 2 for this
        // test.
        assertEquals(2, shadowOf(tests).peekNextStartedActivity().getIntExtra("testType", 0));
        UserTestQuestionActivity screen = screens.follow(tests, UserTestQuestionActivity.class);
        assertEquals("霍兰德测试", ((TextView) screen.findViewById(R.id.tv_test_question_type)).getText().toString());
        ListView list = (ListView) screen.findViewById(R.id.lv_test_question);
        assertEquals(3, list.getAdapter().getCount());

        // Only question 1 is answered, so the warning lists the other two by their 1-based
        // numbers.
        answer(list, 0, 2);
        screen.findViewById(R.id.bt_submit_result).performClick();
        assertEquals("请继续答题！你还有\n2,3未选择，请检查！！！", message());

        answer(list, 1, 1);
        answer(list, 2, 2);
        // a row recycled for other questions keeps every answer and shows all five options
        View recycled = list.getAdapter().getView(0, null, list);
        // Builds row 0's view and then reuses it as the convertView for row 1 and row 2, as
        // ListView recycling does. Question 1 must keep its stored selection of 2, and option 5
        // must be visible again in the reused view.
        list.getAdapter().getView(2, list.getAdapter().getView(1, recycled, list), list);
        assertEquals(2, TestQuestionAdapter.list.get(0).getOptionSelect());
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.rd_test_option5).getVisibility());
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        screen.findViewById(R.id.bt_submit_result).performClick();
        // Waits for the result dialog that replaces the warning.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != notice);
        assertEquals("测试类型：霍兰德测试\n测试结果类型：I\n测试结果：研究型：喜欢观察、分析和解决问题", message());
    }

    @Test
    public void settingScreenOpens() {
        String phone = newPhone();
        TestSupport.register(phone, "secret1", "");
        TestSupport.login(phone, "secret1");
        SettingActivity setting = screens.follow(myEntry(R.id.settingPage), SettingActivity.class);
        // Only checks that the screen opened and is not finishing.
        assertEquals(false, setting.isFinishing());
    }
}
