/*
 * Drives the teacher submission flow end to end under Robolectric against the stub server. The
 * test registers and logs in a user, puts one 40x30 device image in place, and reaches the teacher
 * form through the map tab's nearby-teachers list. It fills and submits the form, then checks the
 * stored submission. Finally it reopens the list and expects the detail screen to load the
 * uploaded photo at its exact size. tearDown runs after each test and closes every screen
 * SubmitSupport opened.
 */
package com.solsario.submit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.solsario.imservice.event.UserInfoEvent;
import com.solsario.R;
import com.solsario.TestSupport;
import com.solsario.protobuf.IMBaseDefine;
import com.solsario.stub.server.StubServer;
import com.solsario.stub.server.SubmitCommands;
import com.solsario.ui.activity.MainActivity;
import com.solsario.ui.activity.NearTeacherInfoActivity;
import com.solsario.ui.activity.SubmitNewTeacherActivity;
import com.solsario.ui.activity.TeacherInfoDetailActivity;
import com.solsario.ui.widget.IMBaseImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class SubmitTeacherTest {

    private static void text(SubmitNewTeacherActivity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    @After
    public void tearDown() {
        // Destroys the opened screens newest first and clears the location property, so the next
        // test starts with no screens and no position.
        SubmitSupport.closeAll();
    }

    /** Add a teacher with a photo (592→593), then the detail screen shows the uploaded photo. */
    @Test
    public void addTeacherAndShowTheUploadedPhoto() throws Exception {
        TestSupport.holdPosterAfter(UserInfoEvent.APPLY_TEACHER_INFO_OK);
        // Clears sticky events that earlier tests left on the default EventBus, so the new screens
        // do not receive them on registration.
        EventBus.getDefault().removeAllStickyEvents();
        StubServer server = TestSupport.server();
        TestSupport.register("13620000001", "secret1", "");
        TestSupport.login("13620000001", "secret1");
        // Its 40x30 size is what the detail screen's photo is checked against at the end.
        SubmitSupport.deviceImage(40, 30, java.awt.Color.BLUE);

        // Each call moves the test to a new spot, so teachers added elsewhere should not appear
        // near it.
        MainActivity main = SubmitSupport.mainScreen();
        final SubmitNewTeacherActivity form = SubmitSupport.formFromNearby(main, R.id.near_resource_teacher,
                NearTeacherInfoActivity.class, "新增", SubmitNewTeacherActivity.class);
        text(form, R.id.et_edit_teacher_name, "王老师");
        text(form, R.id.et_edit_teacher_phone, "13620000002");
        text(form, R.id.et_edit_teacher_address, "海淀区中关村");
        text(form, R.id.et_edit_teacher_course, "钢琴");
        SubmitSupport.select((Spinner) form.findViewById(R.id.sp_edit_teacher_object), "商业人员");
        form.findViewById(R.id.et_edit_teacher_url).performClick();
        SubmitSupport.pickFirstImage(form);
        // Submitting before the upload thread sets teacherUrl would send the teacher without its
        // photo URL.
        TestSupport.waitFor(() -> SubmitSupport.field(form, "teacherUrl") != null);
        form.onSubmitTeacher(null);
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && shadowOf(
                ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("新增成功,等待审核中"));

        SubmitCommands.Submissions s = SubmitCommands.of(server.store());
        SubmitCommands.Entry<IMBaseDefine.TeacherInfo> e;
        synchronized (s) {
            // The newest stored teacher entry is taken as the one this form sent, read while
            // holding s's monitor.
            e = s.teachers.get(s.teachers.size() - 1);
        }
        assertEquals("王老师", e.info.getTeacherName());
        assertEquals("商业人员", e.info.getEduObject());
        // The header URL carried by the submission must name a file the stub server received.
        assertNotNull(server.uploaded(e.info.getHeaderUrl()));

        // the new teacher stands here: 附近的老师 again, its row, its detail screen
        main.findViewById(R.id.near_resource_teacher).performClick();
        NearTeacherInfoActivity near = SubmitSupport.follow(main, NearTeacherInfoActivity.class);
        ListView rows = (ListView) near.findViewById(R.id.list_near_teacher);
        // A single row is expected, the teacher added above, because of the test's own spot.
        assertEquals(1, rows.getAdapter().getCount());
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        TeacherInfoDetailActivity detail = SubmitSupport.follow(near, TeacherInfoDetailActivity.class);
        final IMBaseImageView head = (IMBaseImageView) detail.findViewById(R.id.img_teacher_head);
        TestSupport.waitFor(() -> {
            Drawable d = head.getDrawable();
            // Waiting for width 40 tells the downloaded photo apart from any other drawable the
            // view shows first.
            return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 40;
        });
        assertEquals(30, ((BitmapDrawable) head.getDrawable()).getBitmap().getHeight());
        // The view must have loaded the same URL the server stored, not another image of equal
        // size.
        assertEquals(e.info.getHeaderUrl(), head.getImageUrl());
    }
}
