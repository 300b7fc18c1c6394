/*
 * Checks the master application form. Each required field is validated in a fixed order with its
 * own toast, and nothing reaches the server until all of them pass. Once they do, the stored
 * submission carries the user's id and the chosen area, grade, unit and class. The test reaches
 * the form from the main screen through SubmitSupport, calls the submit handler directly, and
 * counts the server's stored applications through masters.
 */
package com.solsario.submit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.Spinner;

import com.solsario.imservice.event.UserInfoEvent;
import com.solsario.R;
import com.solsario.TestSupport;
import com.solsario.protobuf.IMBaseDefine;
import com.solsario.stub.server.StubServer;
import com.solsario.stub.server.SubmitCommands;
import com.solsario.ui.activity.MainActivity;
import com.solsario.ui.activity.MasterApplyActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class MasterApplyTest {

    private static void text(MasterApplyActivity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /**
     * Reads the size while holding the Submissions monitor, the same lock that every read of the
     * submission lists in these tests takes.
     */
    private static int masters(StubServer server) {
        SubmitCommands.Submissions s = SubmitCommands.of(server.store());
        synchronized (s) {
            return s.masters.size();
        }
    }

    @After
    public void tearDown() {
        SubmitSupport.closeAll();
    }

    /** Apply as master (564→565): empty fields and a bad phone are refused with nothing sent. */
    @Test
    public void applyAsMasterAfterThePhoneCheck() throws Exception {
        TestSupport.holdPosterAfter(UserInfoEvent.MASTER_APPLY_RSP_OK);
        // Sticky events left by earlier tests could otherwise reach screens that register for
        // sticky events in this test.
        EventBus.getDefault().removeAllStickyEvents();
        StubServer server = TestSupport.server();
        int userId = TestSupport.register("13640000001", "secret1", "");
        TestSupport.login("13640000001", "secret1");
        // The count taken before any submit is the baseline that every refused attempt must leave
        // unchanged.
        int before = masters(server);

        MainActivity main = SubmitSupport.mainScreen();
        main.findViewById(R.id.master_apply).performClick();
        final MasterApplyActivity form = SubmitSupport.follow(main, MasterApplyActivity.class);
        TestSupport.idle();
        form.onMasterApplySubmit(null);
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        text(form, R.id.et_master_name, "李师傅");
        text(form, R.id.et_master_special, "水电维修");
        text(form, R.id.et_master_service_object, "家庭");
        form.onMasterApplySubmit(null);
        assertEquals("服务区域不能为空", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.et_master_service_area).performClick();
        SubmitSupport.pickRegion(form, "masterApply", "浙江", "杭州市");
        text(form, R.id.et_master_service_price, "80");
        // Has only ten digits, so the phone check refuses it after the name, area and other text
        // fields have passed.
        text(form, R.id.et_master_tel, "1704000000");
        form.onMasterApplySubmit(null);
        assertEquals("你输入的手机号不正确", ShadowToast.getTextOfLatestToast());
        text(form, R.id.et_master_tel, "13840000002");
        form.onMasterApplySubmit(null);
        assertEquals("未选择服务分类", ShadowToast.getTextOfLatestToast());
        SubmitSupport.select((Spinner) form.findViewById(R.id.sp_master_service_class), "培训师");
        form.onMasterApplySubmit(null);
        assertEquals("未选择级别", ShadowToast.getTextOfLatestToast());
        SubmitSupport.select((Spinner) form.findViewById(R.id.sp_master_grade), "高级");
        form.onMasterApplySubmit(null);
        assertEquals("未选择计价单位", ShadowToast.getTextOfLatestToast());
        // Gives any request that a refused submit might have sent time to reach the server before
        // the count is compared.
        Thread.sleep(200);
        assertEquals(before, masters(server));

        SubmitSupport.select((Spinner) form.findViewById(R.id.sp_master_unit), "小时");
        form.onMasterApplySubmit(null);
        TestSupport.waitFor(() -> "申请师傅成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(form.isFinishing());
        SubmitCommands.Submissions s = SubmitCommands.of(server.store());
        IMBaseDefine.MasterInfo m;
        synchronized (s) {
            // The newest entry is the one this submit added. Its area is the province and city
            // from pickRegion joined by a space.
            m = s.masters.get(s.masters.size() - 1).info;
        }
        assertEquals(userId, m.getMasterUserid());
        assertEquals("浙江 杭州市", m.getServiceArea());
        assertEquals("高级", m.getGrade());
        assertEquals("小时", m.getUnit());
        assertEquals("培训师", m.getServiceClass());
    }
}
