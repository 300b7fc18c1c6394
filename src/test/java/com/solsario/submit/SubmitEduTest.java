/*
 * Adds an education organisation through the full form: text fields, the target-group spinner, a
 * region from the selector and a logo from the photo picker. It then submits and checks what the
 * server stored. The logo upload must finish, shown by the form's eduLogo field turning non-null,
 * before onSubmitEdu is called, so that the stored entry carries its URL.
 */
package com.solsario.submit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.Spinner;

import com.solsario.imservice.event.UserInfoEvent;
import com.solsario.R;
import com.solsario.TestSupport;
import com.solsario.protobuf.IMBaseDefine;
import com.solsario.stub.server.StubServer;
import com.solsario.stub.server.SubmitCommands;
import com.solsario.ui.activity.NearEduOrgActivity;
import com.solsario.ui.activity.SubmitNewEduActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.Color;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class SubmitEduTest {

    private static void text(SubmitNewEduActivity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    @After
    public void tearDown() {
        SubmitSupport.closeAll();
    }

    /** Add an organisation with area and logo (584→585). */
    @Test
    public void addOrganisationWithAreaAndLogo() throws Exception {
        TestSupport.holdPosterAfter(UserInfoEvent.APPLY_EDU_ORG_INFO_OK);
        EventBus.getDefault().removeAllStickyEvents();
        StubServer server = TestSupport.server();
        int userId = TestSupport.register("13630000001", "secret1", "");
        TestSupport.login("13630000001", "secret1");
        // Puts a green 24 by 24 image on the device for the photo picker to offer.
        SubmitSupport.deviceImage(24, 24, Color.GREEN);

        final SubmitNewEduActivity form = SubmitSupport.formFromNearby(SubmitSupport.mainScreen(),
                R.id.near_resource_org, NearEduOrgActivity.class, "新增", SubmitNewEduActivity.class);
        text(form, R.id.et_edit_edu_name, "星光培训学校");
        text(form, R.id.et_edit_edu_address, "天河路1号");
        text(form, R.id.et_edit_edu_phone, "02088886666");
        text(form, R.id.et_edit_edu_course, "英语");
        SubmitSupport.select((Spinner) form.findViewById(R.id.sp_edit_edu_object), "服务业人员");
        form.findViewById(R.id.et_edit_edu_area).performClick();
        SubmitSupport.pickRegion(form, "eduArea", "广东", "广州市");
        form.findViewById(R.id.et_edit_edu_logo).performClick();
        SubmitSupport.pickFirstImage(form);
        TestSupport.waitFor(() -> SubmitSupport.field(form, "eduLogo") != null);
        form.onSubmitEdu(null);
        // Success is recognised by the message prefix of the latest dialog, which appears only
        // after the server replies.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && shadowOf(
                ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("发布成功,等待审核中"));

        SubmitCommands.Submissions s = SubmitCommands.of(server.store());
        SubmitCommands.Entry<IMBaseDefine.EduOrgInfo> e;
        synchronized (s) {
            // The newest org entry is the one this submit added, and its userId must equal the id
            // that register returned.
            e = s.orgs.get(s.orgs.size() - 1);
        }
        assertEquals(userId, e.userId);
        assertEquals("星光培训学校", e.info.getOrgName());
        assertEquals("广东 广州市", e.info.getArea());
        assertEquals("服务业人员", e.info.getEduObject());
        // The logo URL sent with the organisation must name an upload that the server holds.
        assertNotNull(server.uploaded(e.info.getLogUrl()));
    }
}
