/*
 * Each test registers and logs in a fresh user at its own coordinates, which are set through a
 * system property. It then opens screens with Robolectric controllers and follows the activities
 * they start, one after another. Every controller and every peer is recorded so that tearDown can
 * dispose of them. Peers are placed due north at a given number of metres, which lets list order
 * and the 1000 m cut-off be checked by distance. The helpers read list rows by asking the adapter
 * for fresh row views, so no layout pass is needed.
 */
package com.solsario.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.solsario.imservice.event.UserInfoEvent;
import com.solsario.R;
import com.solsario.TestSupport;
import com.solsario.stub.pay.PayService;
import com.solsario.stub.server.User;
import com.solsario.ui.activity.EduOrgDetailActivity;
import com.solsario.ui.activity.FindOrNearPersonActivity;
import com.solsario.ui.activity.JoinTrainPartyActivity;
import com.solsario.ui.activity.MainActivity;
import com.solsario.ui.activity.NearEduOrgActivity;
import com.solsario.ui.activity.NearPartyInfoActivity;
import com.solsario.ui.activity.NearPersonMapActivity;
import com.solsario.ui.activity.NearTeacherInfoActivity;
import com.solsario.ui.activity.PartyInfoDetailActivity;
import com.solsario.ui.activity.PayMoneyStyleActivity;
import com.solsario.ui.activity.TeacherInfoDetailActivity;
import com.solsario.ui.activity.UserInfoActivity;
import com.solsario.utils.IMUIHelper;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The map tab from the main screen against the replacement server: the own position, nearby people
 * (list and map), teachers, organisations and activities (enrolment and payment). Each test stands
 * at its own spot, with other users placed about 111 m, 333 m and 5.5 km away (0.001° of latitude
 * is about 111 m); the tab asks for 1000 m.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapTest {

    /**
     * Counts tests in this JVM; each test moves 1° further in both latitude and longitude, about
     * 111 km, so users left from earlier tests fall far outside the 1000 m radius.
     */
    private static int counter;
    /**
     * The suffix for generated phone numbers; it is static so that numbers keep growing across
     * tests.
     */
    private static int phones;
    /**
     * Every controller opened by a test, kept in opening order so that tearDown can close them in
     * reverse.
     */
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();
    private final List<Peer> peers = new ArrayList<>();
    private double lat;
    private double lng;
    private String me;

    @Before
    public void setUp() {
        // Sticky events from an earlier test would otherwise be delivered to the new screens as
        // they register.
        EventBus.getDefault().removeAllStickyEvents();
        int n = ++counter;
        // For example, the first test stands at 21.0, 101.0.
        lat = 20 + n;
        lng = 100 + n;
        // Given as "lat,lng", for example "21.0,101.0"; the map's own location later shows exactly
        // these values.
        System.setProperty("solsario.location", lat + "," + lng);
        me = newPhone();
        TestSupport.register(me, "secret1", "");
        TestSupport.login(me, "secret1");
    }

    @After
    public void tearDown() throws Exception {
        // let EventBus finish its main-thread deliveries: a delivery message left queued when the
        // test ends would keep its poster marked busy into the next test
        TestSupport.idle();
        // Closes the newest screen first, so a screen is gone before the screen that started it.
        for (int i = opened.size() - 1; i >= 0; i--) {
            try {
                // A screen that has already finished itself rejects these lifecycle calls, and
                // that exception is ignored.
                opened.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // finished by its own flow
            }
        }
        for (Peer p : peers) {
            p.close();
        }
        // A second idle runs the work that was posted by destroying screens and closing peers.
        TestSupport.idle();
        // Clears the payment flag and the position so that the next test starts with neither.
        PayService.setPaidForTest(false);
        System.clearProperty("solsario.location");
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() runs create, start, postCreate, resume and visible; the controller is recorded
        // for tearDown.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    /** Waits until from starts the next screen, checks its type and opens it */
    private <T extends Activity> T follow(Activity from, Class<T> type) {
        // Screens are often started only after a server reply arrives, so the test polls until one
        // is pending.
        TestSupport.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        // Taking the intent consumes it, so a later follow on the same screen waits for a new
        // start.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return open(type, next);
    }

    /** A phone number no user has yet */
    private static String newPhone() {
        String phone;
        do {
            // The first call yields "15850000001"; the loop skips numbers that the server store
            // already knows.
            phone = String.format("1585%07d", ++phones);
        } while (TestSupport.server().store().byPhone(phone) != null);
        return phone;
    }

    /** Another user standing north of here, metres away */
    private Peer peer(String name, int gender, int metres) throws Exception {
        // Converts metres to degrees of latitude with 111195 m per degree; 111 m becomes about
        // 0.000998°, and longitude is unchanged.
        Peer p = new Peer(newPhone(), name, gender).at(lat + metres / 111195.0, lng);
        peers.add(p);
        return p;
    }

    private MainActivity mainScreen() {
        return open(MainActivity.class, null);
    }

    private static ListView list(Activity a, int id) {
        return (ListView) a.findViewById(id);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String rowText(ListView list, int position, int id) {
        // Builds a new row view from the adapter, so rows can be read whether or not they are on
        // screen.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void tapRow(ListView list, int position) {
        // Uses the position as both the position and the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void ownPositionOnTheMapAndNoRequestBeforeTheFirstFix() {
        // the service binds at once (the host's part); the first fix is still queued after start()
        shadowOf(RuntimeEnvironment.getApplication()).setBindServiceCallsOnServiceConnectedDirectly(true);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class);
        opened.add(c);
        // Only create and start have run, so no location has arrived yet.
        MainActivity main = c.create().start().get();
        BaiduMap map = ((MapView) main.findViewById(R.id.bmapsView)).getMap();
        assertNull(map.getLocationData());
        // Both taps come before any location is known, so they must raise no toast and send no
        // position.
        main.findViewById(R.id.near_resource_person).performClick();
        main.findViewById(R.id.near_resource_party).performClick();
        TestSupport.idle();
        assertNull(ShadowToast.getTextOfLatestToast());
        User self = TestSupport.server().store().byPhone(me);
        // The server still holds the default 0.0, which shows that no position was uploaded.
        assertEquals(0.0, self.lat, 0);

        // Finishing the lifecycle lets the queued location update arrive; the map then shows the
        // position and is centred on it.
        c.postCreate(null).resume().visible();
        TestSupport.waitFor(() -> map.getLocationData() != null);
        assertEquals(lat, map.getLocationData().latitude, 1e-9);
        assertEquals(lng, map.getLocationData().longitude, 1e-9);
        assertEquals(lat, map.getTarget().latitude, 1e-9);
        // Now that a location is known, the same tap uploads it to the server.
        main.findViewById(R.id.near_resource_person).performClick();
        TestSupport.waitFor(() -> self.lat == lat && self.lng == lng);
    }

    @Test
    public void nearbyPeopleAsListAndOnTheMap() throws Exception {
        // Peers are created far-first, so the list order must come from distance rather than from
        // creation order.
        Peer far = peer("王五", 1, 5500);
        Peer woman = peer("李四", 2, 333);
        Peer man = peer("张三", 1, 111);
        // a main screen closed before (as on logging out) no longer listens
        ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class).setup();
        Fragment internal = closed.get().getFragmentManager().findFragmentById(R.id.fragment_internal);
        closed.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(internal));
        MainActivity main = mainScreen();

        main.findViewById(R.id.near_resource_person).performClick();
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button leads to the list of people; the negative button, used later, leads
        // to the map.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        FindOrNearPersonActivity people = follow(main, FindOrNearPersonActivity.class);
        assertEquals("附近的人", text(people, R.id.tv_title));
        ListView rows = list(people, R.id.list_near_person);
        // Two rows: the peer at 5500 m lies beyond 1000 m.
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("张三", rowText(rows, 0, R.id.near_user_name));
        assertEquals("111米", rowText(rows, 0, R.id.near_user_distance));
        assertEquals("李四", rowText(rows, 1, R.id.near_user_name));
        tapRow(rows, 1);
        Intent profile = shadowOf(people).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(woman.id, profile.getIntExtra(IMUIHelper.KEY_PEERID, 0));

        main.findViewById(R.id.near_resource_person).performClick();
        // Waits for a new dialog, because the earlier one is still the latest until the new one
        // appears.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        NearPersonMapActivity mapScreen = follow(main, NearPersonMapActivity.class);
        BaiduMap map = ((MapView) mapScreen.findViewById(R.id.near_bmapView)).getMap();
        List<Marker> markers = map.getMarkers();
        assertEquals(2, markers.size());
        // Marker 0 is the nearest peer, placed 111 m north.
        Marker manMarker = markers.get(0);
        assertEquals(String.valueOf(man.id), manMarker.getExtraInfo().getString("userId"));
        assertEquals(lat + 111 / 111195.0, manMarker.getPosition().latitude, 1e-6);
        // icons by sex: the placeholders' colours (男 blue, 女 pink)
        assertTrue(Color.blue(centre(manMarker)) > Color.red(centre(manMarker)));
        assertTrue(Color.red(centre(markers.get(1))) > Color.blue(centre(markers.get(1))));

        // Tapping a marker shows its info window, and tapping the window opens that user's
        // profile.
        map.performMarkerClick(markers.get(1));
        assertNotNull(map.getShownInfoWindow());
        map.performInfoWindowClick();
        profile = shadowOf(mapScreen).getNextStartedActivity();
        assertEquals(woman.id, profile.getIntExtra(IMUIHelper.KEY_PEERID, 0));

        mapScreen.findViewById(R.id.bt_moon_mode).performClick();
        assertEquals(BaiduMap.MAP_TYPE_SATELLITE, map.getMapType());
        mapScreen.findViewById(R.id.bt_normol_mode).performClick();
        assertEquals(BaiduMap.MAP_TYPE_NORMAL, map.getMapType());
        assertNotNull(far);
    }

    /**
     * Samples the middle pixel of the marker's icon bitmap.
     */
    private static int centre(Marker m) {
        android.graphics.Bitmap b = m.getIcon().getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    @Test
    public void nearbyTeachers() throws Exception {
        peer("远处", 1, 5500).teacher("远老师");
        peer("乙", 2, 333).teacher("乙老师");
        peer("甲", 1, 111).teacher("甲老师");
        MainActivity main = mainScreen();
        main.findViewById(R.id.near_resource_teacher).performClick();
        NearTeacherInfoActivity teachers = follow(main, NearTeacherInfoActivity.class);
        ListView rows = list(teachers, R.id.list_near_teacher);
        assertEquals(2, rows.getAdapter().getCount());
        // Name and distance share one text view, separated by a space.
        assertEquals("甲老师 111米", rowText(rows, 0, R.id.near_teacher_name));
        tapRow(rows, 1);
        TeacherInfoDetailActivity detail = follow(teachers, TeacherInfoDetailActivity.class);
        assertEquals("乙老师", text(detail, R.id.tv_teacher_name));
        assertEquals("乙老师的教室", text(detail, R.id.tv_teacher_address));
    }

    @Test
    public void nearbyOrganisations() throws Exception {
        // Created in mixed order; row 0 must be the nearest, at 111 m.
        peer("乙", 1, 333).org("乙机构");
        peer("甲", 1, 111).org("甲机构");
        peer("远处", 1, 5500).org("远机构");
        MainActivity main = mainScreen();
        main.findViewById(R.id.near_resource_org).performClick();
        NearEduOrgActivity orgs = follow(main, NearEduOrgActivity.class);
        ListView rows = list(orgs, R.id.list_near_edu_org);
        assertEquals(2, rows.getAdapter().getCount());
        tapRow(rows, 0);
        EduOrgDetailActivity detail = follow(orgs, EduOrgDetailActivity.class);
        assertEquals("甲机构", text(detail, R.id.tv_edu_org_name));
        assertEquals("甲机构大楼", text(detail, R.id.tv_edu_org_address));
    }

    /** Opens the nearby activities and the detail of the row named name */
    private PartyInfoDetailActivity activityDetail(MainActivity main, String name, int rowsExpected) {
        main.findViewById(R.id.near_resource_party).performClick();
        NearPartyInfoActivity parties = follow(main, NearPartyInfoActivity.class);
        ListView rows = list(parties, R.id.list_near_part);
        assertEquals(rowsExpected, rows.getAdapter().getCount());
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (rowText(rows, i, R.id.near_part_name).startsWith(name + " ")) {
                tapRow(rows, i);
                return follow(parties, PartyInfoDetailActivity.class);
            }
        }
        throw new AssertionError("no row " + name);
    }

    private JoinTrainPartyActivity enrol(PartyInfoDetailActivity detail) {
        detail.findViewById(R.id.bt_user_is_join).performClick();
        JoinTrainPartyActivity form = follow(detail, JoinTrainPartyActivity.class);
        // The form comes pre-filled with the phone number the user logged in with.
        assertEquals(me, text(form, R.id.et_user_real_phone));
        ((EditText) form.findViewById(R.id.et_user_real_name)).setText("赵六");
        return form;
    }

    @Test
    public void nearbyActivitiesEnrolmentAndPayment() throws Exception {
        TestSupport.holdPosterAfter(UserInfoEvent.JOIN_PARTY_INFO_OK);
        peer("乙", 1, 333).activity("免费讲座", "0");
        peer("甲", 1, 111).activity("收费课程", "100");
        MainActivity main = mainScreen();

        // a priced activity: enrolment leads to payment, which the payment stand-in refuses
        PartyInfoDetailActivity detail = activityDetail(main, "收费课程", 2);
        // With nobody enrolled, the pay button stays hidden.
        assertEquals("0人", text(detail, R.id.tv_part_join_count));
        assertEquals(View.GONE, detail.findViewById(R.id.bt_user_is_pay).getVisibility());
        JoinTrainPartyActivity form = enrol(detail);
        clickJoin(form);
        PayMoneyStyleActivity pay = follow(form, PayMoneyStyleActivity.class);
        assertEquals("收费课程", text(pay, R.id.product_subject));
        assertEquals("100元", text(pay, R.id.product_price));
        pay.findViewById(R.id.ly_pay_money_alipay).performClick();
        // The payment service refuses by default (tearDown resets its paid flag), so paying ends
        // with this toast and the user stays enrolled but unpaid.
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());

        // enrolled, not paid; the second enrolment is refused by the server
        detail = activityDetail(main, "收费课程", 2);
        assertEquals("1人", text(detail, R.id.tv_part_join_count));
        // The enrolled name is shown after two tab characters.
        assertEquals("\t\t赵六", text(detail, R.id.tv_part_join_name));
        assertEquals("已报名", ((Button) detail.findViewById(R.id.bt_user_is_join)).getText().toString());
        Button payButton = (Button) detail.findViewById(R.id.bt_user_is_pay);
        assertEquals("支付", payButton.getText().toString());
        payButton.performClick();
        Intent again = shadowOf(detail).getNextStartedActivity();
        assertEquals(PayMoneyStyleActivity.class.getName(), again.getComponent().getClassName());
        // The pay button passes the price and the activity id to the payment screen; the id is
        // reused below.
        assertEquals("100", again.getStringExtra("actPay"));
        String actId = again.getStringExtra("actId");
        detail.findViewById(R.id.bt_user_is_join).performClick();
        // This second enrolment is refused on screen, before any request is sent.
        assertEquals("你已报名", ShadowToast.getTextOfLatestToast());
        // Opens the form directly with the same extras, so the request reaches the server, which
        // refuses it.
        Intent stale = new Intent(detail, JoinTrainPartyActivity.class).putExtra("actId", actId)
                .putExtra("actName", "收费课程").putExtra("actPay", "100");
        JoinTrainPartyActivity second = open(JoinTrainPartyActivity.class, stale);
        ((EditText) second.findViewById(R.id.et_user_real_name)).setText("赵六");
        clickJoin(second);
        TestSupport.waitFor(() -> "报名失败,已有1报名".equals(ShadowToast.getTextOfLatestToast()));
        // The payment key is made of the activity id, the user id and the channel, and no payment
        // is recorded under it.
        assertFalse(PayService.isPaid("act" + actId + "_user" + TestSupport.server().store().byPhone(me).id + "_alipay"));

        // a free activity says so
        detail = activityDetail(main, "免费讲座", 2);
        JoinTrainPartyActivity free = enrol(detail);
        // numbers from 14x to 19x are mobile numbers too
        ((EditText) free.findViewById(R.id.et_user_real_phone)).setText("17712345678");
        clickJoin(free);
        TestSupport.waitFor(() -> "报名成功,已有1报名".equals(ShadowToast.getTextOfLatestToast()));
        detail = activityDetail(main, "免费讲座", 2);
        detail.findViewById(R.id.bt_user_is_pay).performClick();
        // For a free activity, the pay button only shows a toast.
        assertEquals("该活动免费", ShadowToast.getTextOfLatestToast());
    }

    /** The form's submit button (android:onClick="onClickJionParty") */
    private static void clickJoin(JoinTrainPartyActivity form) {
        // Clears old toasts so that the next one read comes from this submission.
        ShadowToast.reset();
        ArrayList<View> found = new ArrayList<>();
        // Finds the button by its visible label and clicks the first view that matches.
        form.getWindow().getDecorView().findViewsWithText(found, "提交报名", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    @Test
    public void nothingWithinTheDistance() throws Exception {
        // The only peer stands 5500 m away, beyond the 1000 m the tab asks for.
        peer("远处", 1, 5500).teacher("远老师");
        MainActivity main = mainScreen();
        main.findViewById(R.id.near_resource_person).performClick();
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        FindOrNearPersonActivity people = follow(main, FindOrNearPersonActivity.class);
        // The people screen shows its empty-state view, while the other three lists are simply
        // empty.
        assertEquals(View.VISIBLE, people.findViewById(R.id.tv_no_data).getVisibility());
        main.findViewById(R.id.near_resource_teacher).performClick();
        NearTeacherInfoActivity teachers = follow(main, NearTeacherInfoActivity.class);
        assertEquals(0, list(teachers, R.id.list_near_teacher).getAdapter().getCount());
        main.findViewById(R.id.near_resource_org).performClick();
        assertEquals(0, list(follow(main, NearEduOrgActivity.class), R.id.list_near_edu_org).getAdapter().getCount());
        main.findViewById(R.id.near_resource_party).performClick();
        assertEquals(0, list(follow(main, NearPartyInfoActivity.class), R.id.list_near_part).getAdapter().getCount());
    }
}
