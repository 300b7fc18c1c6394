/*
 * Publishes activities through the party form and checks its validation. setUp clears sticky
 * EventBus events and registers and logs in a new user for each test. openForm reaches the form
 * through the main screen and the nearby-activities list, and pickTime drives the form's date-time
 * dialog. The filled form is submitted through onSubmitParty, and what the server stored is read
 * from its Submissions under that object's monitor. The second test fills required fields one at a
 * time to show each refusal and to show that the activity count stays the same.
 */
package com.solsario.submit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.solsario.imservice.event.UserInfoEvent;
import com.solsario.R;
import com.solsario.TestSupport;
import com.solsario.protobuf.IMBaseDefine;
import com.solsario.stub.server.StubServer;
import com.solsario.stub.server.SubmitCommands;
import com.solsario.ui.activity.NearPartyInfoActivity;
import com.solsario.ui.activity.SubmitNewPartyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class SubmitPartyTest {

    /**
     * Counts across the tests of this class, so setUp registers a different phone each time:
     * 13660000001, then 13660000002.
     */
    private static int next = 0;
    private StubServer server;

    @Before
    public void setUp() {
        // Removes sticky events from earlier tests before this test's screens can receive them.
        EventBus.getDefault().removeAllStickyEvents();
        server = TestSupport.server();
        String phone = "1366000" + String.format("%04d", ++next);
        TestSupport.register(phone, "secret1", "");
        TestSupport.login(phone, "secret1");
    }

    @After
    public void tearDown() {
        SubmitSupport.closeAll();
    }

    /** Main screen → 附近的活动 → NearPartyInfoActivity's 发布 → the form, as the app does. */
    private SubmitNewPartyActivity openForm() {
        return SubmitSupport.formFromNearby(SubmitSupport.mainScreen(), R.id.near_resource_party,
                NearPartyInfoActivity.class, "发布", SubmitNewPartyActivity.class);
    }

    private static void text(SubmitNewPartyActivity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** Opens the date-time picker of a field, sets the pickers and presses 设置. */
    private static void pickTime(SubmitNewPartyActivity a, int id, int y, int m, int d, int hh, int mm) {
        a.findViewById(id).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) dialog.findViewById(R.id.datepicker)).updateDate(y, m - 1, d);
        TimePicker time = (TimePicker) dialog.findViewById(R.id.timepicker);
        time.setCurrentHour(hh);
        time.setCurrentMinute(mm);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the dialog's result reach the form's field before the caller reads it.
        TestSupport.idle();
    }

    private int activityCount() {
        SubmitCommands.Submissions s = SubmitCommands.of(server.store());
        synchronized (s) {
            return s.activities.size();
        }
    }

    @Test
    public void publishAnActivityWithLogoAreaAndTimes() throws Exception {
        TestSupport.holdPosterAfter(UserInfoEvent.APPLY_PARTY_INFO_OK);
        String png = SubmitSupport.deviceImage(40, 30, Color.RED);
        final SubmitNewPartyActivity form = openForm();
        text(form, R.id.et_edit_party_name, "周末读书会");
        SubmitSupport.select((Spinner) form.findViewById(R.id.sp_edit_party_type), "教育/讲座");
        SubmitSupport.select((Spinner) form.findViewById(R.id.sp_edit_party_object), "专业技术人员");
        text(form, R.id.et_edit_party_price, "20");
        text(form, R.id.et_edit_party_phone, "13610009999");
        pickTime(form, R.id.et_edit_party_start_time, 2016, 1, 5, 9, 30);
        // The field shows the chosen time with a zero-padded month and day: 2016, 1, 5, 9, 30
        // gives 2016年01月05日 09:30.
        assertEquals("2016年01月05日 09:30",
                ((EditText) form.findViewById(R.id.et_edit_party_start_time)).getText().toString());
        pickTime(form, R.id.et_edit_party_end_time, 2016, 1, 5, 17, 0);
        pickTime(form, R.id.et_edit_party_scroll_end_time, 2016, 1, 3, 12, 0);
        form.findViewById(R.id.et_edit_party_area).performClick();
        SubmitSupport.pickRegion(form, "partyArea", "广东", "深圳市");
        text(form, R.id.et_edit_party_address, "南山区科技园");
        text(form, R.id.et_edit_party_course, "阅读");

        form.findViewById(R.id.et_edit_party_logo).performClick();
        SubmitSupport.pickFirstImage(form);
        // The field holds the path that deviceImage returned for the image added above.
        assertEquals(png, ((EditText) form.findViewById(R.id.et_edit_party_logo)).getText().toString());
        // The poster upload must finish before submitting, so that the activity carries its URL.
        TestSupport.waitFor(() -> SubmitSupport.field(form, "partyLogo") != null);

        form.onSubmitParty(null);
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("发布成功,等待审核中"));

        SubmitCommands.Submissions s = SubmitCommands.of(server.store());
        IMBaseDefine.ActivityInfo a;
        synchronized (s) {
            a = s.activities.get(s.activities.size() - 1).info;
        }
        assertEquals("周末读书会", a.getActName());
        assertEquals("教育/讲座", a.getActType());
        assertEquals("专业技术人员", a.getEduObject());
        assertEquals("广东 深圳市", a.getArea());
        // The server receives the times as yyyy-MM-dd HH:mm, not in the form the field shows.
        assertEquals("2016-01-05 09:30", a.getActStart());
        assertEquals("2016-01-05 17:00", a.getActEnd());
        assertEquals("2016-01-03 12:00", a.getEnrollEnd());
        assertNotNull(server.uploaded(a.getPosterUrl()));
        // The uploaded poster must have content, not merely exist.
        assertTrue(server.uploaded(a.getPosterUrl()).length > 0);

        AlertDialog done = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the success dialog finishes the form.
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertTrue(form.isFinishing());
    }

    @Test
    public void emptyRequiredFieldsEachToastAndNothingIsSent() throws Exception {
        SubmitSupport.deviceImage(0, 0, null);
        SubmitNewPartyActivity form = openForm();
        int before = activityCount();
        form.onSubmitParty(null);
        assertEquals("活动名称不能为空", ShadowToast.getTextOfLatestToast());
        text(form, R.id.et_edit_party_name, "读书会");
        form.onSubmitParty(null);
        assertEquals("活动地址不能为空", ShadowToast.getTextOfLatestToast());
        text(form, R.id.et_edit_party_address, "科技园");
        form.onSubmitParty(null);
        assertEquals("活动开始时间不能为空", ShadowToast.getTextOfLatestToast());
        // Typing the text directly, without the picker dialog, satisfies the start time check.
        text(form, R.id.et_edit_party_start_time, "2016年01月05日 09:30");
        form.onSubmitParty(null);
        assertEquals("活动结束时间不能为空", ShadowToast.getTextOfLatestToast());
        text(form, R.id.et_edit_party_end_time, "2016年01月05日 17:00");
        form.onSubmitParty(null);
        assertEquals("活动报名截止时间不能为空", ShadowToast.getTextOfLatestToast());
        text(form, R.id.et_edit_party_scroll_end_time, "2016年01月03日 12:00");
        form.onSubmitParty(null);
        assertEquals("活动价格不能为空", ShadowToast.getTextOfLatestToast());
        // A price of 0 counts as filled in.
        text(form, R.id.et_edit_party_price, "0");
        form.onSubmitParty(null);
        assertEquals("活动联系方式不能为空", ShadowToast.getTextOfLatestToast());
        text(form, R.id.et_edit_party_phone, "13610009999");
        form.onSubmitParty(null);
        // Every text field now passes, so the remaining refusal is the missing logo.
        assertEquals("图标不能为空", ShadowToast.getTextOfLatestToast());
        // no album on the device: the logo field only says so
        form.findViewById(R.id.et_edit_party_logo).performClick();
        assertEquals("没有找到相册", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(form).getNextStartedActivity());
        // Leaves time for any request a refused submit might have sent to reach the server before
        // the activity count is compared.
        Thread.sleep(200);
        TestSupport.idle();
        assertEquals(before, activityCount());
    }
}
