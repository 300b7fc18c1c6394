/*
 * Exercises the two pickers that the submit forms open. The region selector's city list follows
 * the chosen province, and the photo picker used for a logo keeps a single image that is then
 * uploaded. Each test reaches a form through the nearby screens with SubmitSupport, builds the
 * picker activity from the intent the form started, and drives its widgets directly.
 */
package com.solsario.submit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import com.solsario.R;
import com.solsario.TestSupport;
import com.solsario.ui.activity.NearEduOrgActivity;
import com.solsario.ui.activity.NearPartyInfoActivity;
import com.solsario.ui.activity.PickPhotoActivity;
import com.solsario.ui.activity.RegionSelectorActivity;
import com.solsario.ui.activity.SubmitNewEduActivity;
import com.solsario.ui.activity.SubmitNewPartyActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class PickerTest {

    @After
    public void tearDown() {
        SubmitSupport.closeAll();
    }

    /** Region: cities follow the province; 返回 hands nothing to the caller. */
    @Test
    public void regionCitiesFollowTheProvince() {
        TestSupport.register("13650000002", "secret1", "");
        TestSupport.login("13650000002", "secret1");
        SubmitNewEduActivity form = SubmitSupport.formFromNearby(SubmitSupport.mainScreen(),
                R.id.near_resource_org, NearEduOrgActivity.class, "新增", SubmitNewEduActivity.class);
        form.findViewById(R.id.et_edit_edu_area).performClick();
        // Takes the intent that the field click started. Building the selector from it gives the
        // selector the extras the form passed.
        Intent intent = shadowOf(form).getNextStartedActivity();
        RegionSelectorActivity selector = Robolectric.buildActivity(RegionSelectorActivity.class, intent)
                .setup().get();
        Spinner province = (Spinner) selector.findViewById(R.id.et_user_province);
        Spinner city = (Spinner) selector.findViewById(R.id.et_user_city);
        assertEquals(34, province.getCount());
        // Before any choice, the city list holds the first province's cities, beginning with 北京市.
        assertEquals("北京市", city.getItemAtPosition(0));
        SubmitSupport.select(province, "新疆");
        assertEquals("乌鲁木齐市", city.getItemAtPosition(0));
        SubmitSupport.select(city, "克拉玛依市");
        // getRegion joins the province and the city with a single space.
        assertEquals("新疆 克拉玛依市", selector.getRegion());
        selector.onBack(null);
        assertTrue(selector.isFinishing());
        // Leaving through onBack finishes the selector without filling the form's area field.
        assertEquals("", ((EditText) form.findViewById(R.id.et_edit_edu_area)).getText().toString());
    }

    /** Photos: a logo takes one image (the last ticked); an empty choice is refused. */
    @Test
    public void logoPickerKeepsOneImageAndUploadsIt() throws Exception {
        EventBus.getDefault().removeAllStickyEvents();
        TestSupport.register("13650000001", "secret1", "");
        TestSupport.login("13650000001", "secret1");
        // deviceImage returns the path of the image it adds, which is kept to compare with the
        // logo field later.
        String first = SubmitSupport.deviceImage(20, 20, Color.RED);
        SubmitSupport.addDeviceImage(30, 20, Color.YELLOW);
        final SubmitNewPartyActivity form = SubmitSupport.formFromNearby(SubmitSupport.mainScreen(),
                R.id.near_resource_party, NearPartyInfoActivity.class, "发布", SubmitNewPartyActivity.class);
        form.findViewById(R.id.et_edit_party_logo).performClick();
        Intent intent = shadowOf(form).getNextStartedActivity();
        // The logo click asks the picker for its single-image mode and tags the result with the
        // key addParty.
        assertTrue(intent.getBooleanExtra("is_image_contact_avatar", false));
        assertEquals("addParty", intent.getStringExtra("key"));
        PickPhotoActivity picker = Robolectric.buildActivity(PickPhotoActivity.class, intent).setup().get();
        GridView grid = (GridView) picker.findViewById(R.id.list);
        Adapter adapter = grid.getAdapter();
        assertEquals(2, adapter.getCount());
        picker.findViewById(R.id.finish).performClick();
        assertEquals("请至少选择一张图片", ShadowToast.getTextOfLatestToast());
        // Finishing with nothing ticked only shows a toast and leaves the picker open.
        assertFalse(picker.isFinishing());
        for (int i = 0; i < 2; i++) {
            grid.performItemClick(adapter.getView(i, null, grid), i, i);
        }
        // Both images were tapped, yet the label counts one of one, so only the last tap is kept.
        assertEquals("完成(1/1)", ((Button) picker.findViewById(R.id.finish)).getText().toString());
        picker.findViewById(R.id.finish).performClick();
        assertTrue(picker.isFinishing());
        // the grid lists the newest first, so the last tap (position 1) is the older file
        String chosen = ((EditText) form.findViewById(R.id.et_edit_party_logo)).getText().toString();
        assertEquals(first, chosen);
        // Choosing a logo fills the field in place and starts no further screen from the form.
        assertNull(shadowOf(form).getNextStartedActivity());
        // The upload runs after the pick, so the partyLogo field is polled until it holds a value.
        // The server must then hold an upload for that value.
        TestSupport.waitFor(() -> SubmitSupport.field(form, "partyLogo") != null);
        assertNotNull(TestSupport.server().uploaded((String) SubmitSupport.field(form, "partyLogo")));
    }
}
