package com.solsario.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.solsario.imservice.event.UserInfoEvent;
import com.solsario.R;
import com.solsario.TestSupport;
import com.solsario.imservice.manager.IMLoginManager;
import com.solsario.imservice.manager.IMSocketManager;
import com.solsario.protobuf.IMBaseDefine;
import com.solsario.protobuf.IMBuddy;
import com.solsario.stub.server.FindCommands;
import com.solsario.stub.server.Store;
import com.solsario.stub.server.SubmitCommands;
import com.solsario.stub.server.User;
import com.solsario.submit.SubmitSupport;
import com.solsario.ui.activity.ContactFragmentActivity;
import com.solsario.ui.activity.FindMasterInfoActivity;
import com.solsario.ui.activity.FindOrNearPersonActivity;
import com.solsario.ui.activity.FindUserDegreeActivity;
import com.solsario.ui.activity.FindUserInfoActivity;
import com.solsario.ui.activity.LoginActivity;
import com.solsario.ui.activity.MainActivity;
import com.solsario.ui.activity.MasterInfoDetailActivity;
import com.solsario.ui.activity.MasterInfoListActivity;
import com.solsario.ui.activity.MessageActivity;
import com.solsario.ui.activity.ModifyStyleActivity;
import com.solsario.ui.activity.MyResourcePerfectActivity;
import com.solsario.ui.activity.RegionSelectorActivity;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class FindTest {

    private static final String PASS = "pw1234";
    private static int next = 0;
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        EventBus.getDefault().removeAllStickyEvents();
        TestSupport.server();
    }

    @After
    public void tearDown() {
        TestSupport.idle();
        closeAll();
        System.clearProperty("solsario.location");
    }

    /** Destroys the screens opened so far, as leaving them for the login screen does. */
    private void closeAll() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            try {
                opened.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // finished by its own flow
            }
        }
        opened.clear();
    }

    /** A registered user whose profile the server already holds (setup only). */
    private static User user(String nick, Consumer<User> profile) {
        String phone = "1370000" + String.format("%04d", ++next);
        Store store = TestSupport.server().store();
        User u = store.byId(TestSupport.register(phone, PASS, ""));
        synchronized (store) {
            u.nickName = nick;
            profile.accept(u);
        }
        return u;
    }

    private static String token() {
        return "T" + System.nanoTime();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        TestSupport.idle();
        return c.get();
    }

    /** The main screen of the user logged in, as the app opens it after the login. */
    private MainActivity mainScreen() {
        return open(MainActivity.class, null);
    }

    /** Taps a view of the main screen and opens the screen it starts. */
    private <T extends Activity> T tap(MainActivity main, int id, Class<T> type) {
        main.findViewById(id).performClick();
        return open(type, started(main, type));
    }

    /** The next screen that {@code from} started, checked by class. */
    private static Intent started(Activity from, Class<?> type) {
        TestSupport.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return i;
    }

    private static void select(Activity a, int spinnerId, int position) {
        Spinner s = (Spinner) a.findViewById(spinnerId);
        s.setSelection(position);
        s.getOnItemSelectedListener().onItemSelected(s, s.getSelectedView(), position, position);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Taps a region field; RegionSelectorActivity's first province and city are confirmed. */
    private String pickRegion(Activity a, int fieldId) {
        a.findViewById(fieldId).performClick();
        RegionSelectorActivity r = open(RegionSelectorActivity.class, started(a, RegionSelectorActivity.class));
        String region = r.getRegion();
        r.onConfirm(null);
        assertEquals(region, ((TextView) a.findViewById(fieldId)).getText().toString());
        return region;
    }

    private static String firstRegion() {
        android.content.res.Resources res = RuntimeEnvironment.getApplication().getResources();
        return res.getStringArray(R.array.province_item)[0] + " "
                + res.getStringArray(R.array.beijin_province_item)[0];
    }

    private static void applyMaster(User u, String serviceClass, String area) {
        TestSupport.login(u.phone, PASS);
        IMBaseDefine.MasterInfo m = IMBaseDefine.MasterInfo.newBuilder().setMasterName(u.nickName)
                .setServiceClass(serviceClass).setGrade("高级").setPrice("200").setUnit("小时")
                .setServiceArea(area).setMasterTel(u.phone).build();
        IMSocketManager.instance().sendRequest(IMBuddy.IMMasterApplyReq.newBuilder()
                .setUserId(u.id).addMasterList(m).build(), 2, 564);
        SubmitCommands.Submissions s = SubmitCommands.of(TestSupport.server().store());
        TestSupport.waitFor(() -> {
            synchronized (s) {
                return s.masters.stream().anyMatch(e -> e.userId == u.id);
            }
        });
    }

    private static List<String> names(ListView list, int nameId) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(nameId)).getText().toString());
        }
        return names;
    }

    @Test
    public void findMastersNearbyByClassAndArea() {
        String t = token();
        String area = firstRegion();
        User me = user("我" + t, u -> { u.lat = 30.0; u.lng = 120.0; });
        User near = user("近" + t, u -> { u.lat = 30.01; u.lng = 120.0; });
        User far = user("远" + t, u -> { u.lat = 31.0; u.lng = 120.0; });
        User lawyer = user("律" + t, u -> { u.lat = 30.0; u.lng = 120.0; });
        applyMaster(near, "培训师", area);
        applyMaster(far, "培训师", area);
        applyMaster(lawyer, "律师", area);
        applyMaster(me, "培训师", area);

        // the map tab's find_master acts after the first fix and passes it as "lon"/"lat"
        System.setProperty("solsario.location", "30.0,120.0");
        MainActivity main = mainScreen();
        TestSupport.waitFor(() -> ((MapView) main.findViewById(R.id.bmapsView)).getMap().getLocationData() != null);
        FindMasterInfoActivity find = tap(main, R.id.find_master, FindMasterInfoActivity.class);
        assertEquals(30.0, find.getIntent().getDoubleExtra("lat", 0), 1e-9);
        select(find, R.id.sp_find_master_service_class, 1);   // 培训师
        select(find, R.id.sp_find_master_grade, 0);
        select(find, R.id.sp_find_master_service_price, 2);   // 100-300
        select(find, R.id.sp_find_master_unit, 0);
        pickRegion(find, R.id.et_find_master_service_area);
        find.onFindMaster(null);

        MasterInfoListActivity list = open(MasterInfoListActivity.class, started(find, MasterInfoListActivity.class));
        ListView lv = (ListView) list.findViewById(R.id.list_master_info);
        List<String> names = names(lv, R.id.tv_master_info_name);
        assertTrue(names.indexOf("我" + t) < names.indexOf("近" + t));
        assertTrue(names.indexOf("我" + t) >= 0);
        assertFalse(names.contains("远" + t));
        assertFalse(names.contains("律" + t));
        View row = lv.getAdapter().getView(names.indexOf("近" + t), null, lv);
        assertEquals("200元/小时", ((TextView) row.findViewById(R.id.tv_master_info_price)).getText().toString());

        lv.performItemClick(null, names.indexOf("近" + t), 0);
        MasterInfoDetailActivity detail = open(MasterInfoDetailActivity.class, started(list, MasterInfoDetailActivity.class));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ly_chat_master).getVisibility());
        detail.onClickChatMaster(null);
        assertEquals("1_" + near.id, started(detail, MessageActivity.class).getStringExtra("chat_session_key"));

        lv.performItemClick(null, names.indexOf("我" + t), 0);
        MasterInfoDetailActivity own = open(MasterInfoDetailActivity.class, started(list, MasterInfoDetailActivity.class));
        assertEquals(View.GONE, own.findViewById(R.id.ly_chat_master).getVisibility());
    }

    private FindUserInfoActivity findByCompany(FindUserInfoActivity find, String company) {
        type(find, R.id.et_find_user_company, company);
        find.onFindUser(null);
        return find;
    }

    @Test
    public void findUsersByResourcesPageByPage() {
        String t = token();
        User me = user("我", u -> u.company = "星河" + t);
        List<Integer> ids = new ArrayList<>();
        for (int n = 0; n < FindCommands.PAGE_SIZE + 2; n++) {
            ids.add(user("星" + n, u -> u.company = "深圳星河" + t + "公司").id);
        }
        user("别人", u -> u.company = "别的公司");
        TestSupport.login(me.phone, PASS);

        // my profile lacks dream, resources and speciality: the map tab asks first; "later" goes on
        MainActivity main = mainScreen();
        main.findViewById(R.id.condition_find_user).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("你个人资料填写未完全!", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        FindUserInfoActivity find = findByCompany(open(FindUserInfoActivity.class,
                started(main, FindUserInfoActivity.class)), "星河" + t);
        FindOrNearPersonActivity page1 = open(FindOrNearPersonActivity.class, started(find, FindOrNearPersonActivity.class));
        ListView lv = (ListView) page1.findViewById(R.id.list_near_person);
        assertEquals(FindCommands.PAGE_SIZE, lv.getAdapter().getCount());
        assertEquals("星0", names(lv, R.id.near_user_name).get(0));
        int[] changes = {0};
        lv.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        lv.getAdapter().getView(0, null, lv);
        assertEquals("binding a row changes no data", 0, changes[0]);

        page1.findViewById(R.id.bt_next_page).performClick();
        assertTrue(page1.isFinishing());
        FindOrNearPersonActivity page2 = open(FindOrNearPersonActivity.class, started(find, FindOrNearPersonActivity.class));
        ListView lv2 = (ListView) page2.findViewById(R.id.list_near_person);
        assertEquals(2, lv2.getAdapter().getCount());
        assertEquals(String.valueOf(ids.get(ids.size() - 1)),
                ((java.util.Map<?, ?>) lv2.getAdapter().getItem(1)).get("userId"));
    }

    @Test
    public void findUsersMatchingNobodyShowsNoData() {
        user("张三", u -> u.company = "某公司");
        User me = user("我", u -> {
            u.dream = "梦";
            u.needResource = "资金";
            u.provideResource = "场地";
            u.special = "摄影";
        });
        TestSupport.login(me.phone, PASS);
        // a complete profile goes straight to the search
        FindUserInfoActivity find = findByCompany(tap(mainScreen(), R.id.condition_find_user,
                FindUserInfoActivity.class), "没有这家公司" + token());
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        FindOrNearPersonActivity page = open(FindOrNearPersonActivity.class, started(find, FindOrNearPersonActivity.class));
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_no_data).getVisibility());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.bt_next_page).getVisibility());
    }

    @Test
    public void findUsersByProfileFromTheContactTab() {
        TestSupport.holdPosterAfter(UserInfoEvent.SEARCH_USERINFO_OK);
        String t = token();
        String area = firstRegion();
        // more matches than a page of the search by resources: this search is not paged
        Set<String> matches = new HashSet<>();
        for (int n = 0; n <= FindCommands.PAGE_SIZE; n++) {
            User match = user("她" + n, u -> { u.dream = t; u.gender = 2; u.age = 30; u.hometown = area; });
            matches.add(String.valueOf(match.id));
        }
        user("他", u -> { u.dream = t; u.gender = 1; u.age = 30; u.hometown = area; });
        user("年长", u -> { u.dream = t; u.gender = 2; u.age = 40; u.hometown = area; });
        user("外地", u -> { u.dream = t; u.gender = 2; u.age = 30; u.hometown = "上海"; });
        User me = user("我", u -> { });
        TestSupport.login(me.phone, PASS);

        ContactFragmentActivity contact = tap(mainScreen(), R.id.tabbutton_contact, ContactFragmentActivity.class);
        contact.findViewById(R.id.findUserPage).performClick();
        FindUserDegreeActivity find = open(FindUserDegreeActivity.class, started(contact, FindUserDegreeActivity.class));
        find.findViewById(R.id.bt_find_user_detail).performClick();
        assertEquals(View.VISIBLE, find.findViewById(R.id.find_user_detail).getVisibility());
        find.findViewById(R.id.bt_find_user_base).performClick();
        select(find, R.id.et_find_user_sex, 2);   // 女
        select(find, R.id.et_find_user_age, 4);   // 27-35岁
        pickRegion(find, R.id.et_find_user_hometown);
        type(find, R.id.et_find_user_dream, t);
        find.onFindUser(null);

        Intent i = started(find, FindOrNearPersonActivity.class);
        assertEquals("findDegree", i.getStringExtra("key"));
        FindOrNearPersonActivity result = open(FindOrNearPersonActivity.class, i);
        ListView lv = (ListView) result.findViewById(R.id.list_near_person);
        Set<String> listed = new HashSet<>();
        for (int n = 0; n < lv.getAdapter().getCount(); n++) {
            listed.add((String) ((java.util.Map<?, ?>) lv.getAdapter().getItem(n)).get("userId"));
        }
        assertEquals(matches, listed);
    }

    private MyResourcePerfectActivity openResources() {
        return tap(mainScreen(), R.id.my_user_resource, MyResourcePerfectActivity.class);
    }

    @Test
    public void completeMyResourcesIsStoredForTheNextLogin() {
        User me = user("我", u -> u.dream = "旧梦想");
        TestSupport.login(me.phone, PASS);
        MyResourcePerfectActivity a = openResources();
        assertEquals("旧梦想", ((EditText) a.findViewById(R.id.et_user_dream)).getText().toString());
        type(a, R.id.et_user_dream, "开一家书店");
        type(a, R.id.et_user_provide_resource, "场地");
        a.onSubmit(null);
        assertEquals("资料添加成功", ShadowToast.getTextOfLatestToast());
        started(a, LoginActivity.class);
        TestSupport.waitFor(() -> "场地".equals(me.provideResource));

        TestSupport.login(me.phone, PASS);
        assertEquals("开一家书店", IMLoginManager.instance().getLoginInfo().getDream());
        assertEquals("场地", IMLoginManager.instance().getLoginInfo().getprovideResource());
    }

    @Test
    public void unchangedResourcesAreRefused() {
        User me = user("我", u -> u.special = "摄影");
        TestSupport.login(me.phone, PASS);
        MyResourcePerfectActivity a = openResources();
        a.onSubmit(null);
        assertEquals("您未修改任何信息", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }

    /** The "my" tab's entry: user_container ("modify") or userInfoPerfectPage ("perfect"). */
    private ModifyStyleActivity openModify(int entry, String key) {
        MainActivity main = mainScreen();
        main.findViewById(R.id.tabbutton_my).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_my).getVisibility());
        ModifyStyleActivity a = tap(main, entry, ModifyStyleActivity.class);
        assertEquals(key, a.getIntent().getStringExtra("key"));
        return a;
    }

    /** After a save the app goes to the login screen: log in again. */
    private void loginAgain(User me) {
        closeAll();
        TestSupport.login(me.phone, PASS);
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Test
    public void editProfileModifyAndPerfect() throws Exception {
        User me = user("旧名", u -> { });
        TestSupport.login(me.phone, PASS);

        ModifyStyleActivity modify = openModify(R.id.user_container, "modify");
        assertEquals("修改资料", ((TextView) modify.findViewById(R.id.tv_user_info_title)).getText().toString());
        type(modify, R.id.et_user_nickName, "新名");
        select(modify, R.id.et_user_sex, 2);
        type(modify, R.id.et_userEmail, "not-an-email");
        modify.modifyDetail(null);
        assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
        type(modify, R.id.et_userEmail, "me@example.com");
        String region = pickRegion(modify, R.id.et_department);
        modify.modifyDetail(null);
        started(modify, LoginActivity.class);
        assertEquals("新名", me.nickName);
        assertEquals(2, me.gender);
        assertEquals("me@example.com", me.email);
        assertEquals(region, me.hometown);

        // a picture gone from the device before its upload: no avatar request, and the screen says so
        loginAgain(me);
        Files.delete(new File(SubmitSupport.deviceImage(24, 24, Color.GRAY)).toPath());
        ModifyStyleActivity failed = openModify(R.id.user_container, "modify");
        failed.findViewById(R.id.bt_user_info_left).performClick();   // modifyPortrait
        SubmitSupport.pickFirstImage(failed);
        TestSupport.waitFor(() -> "头像上传失败".equals(ShadowToast.getTextOfLatestToast()));

        // the avatar: a device picture through PickPhotoActivity, uploaded, then 534 with its URL
        loginAgain(me);
        SubmitSupport.deviceImage(24, 24, Color.ORANGE);
        ModifyStyleActivity avatar = openModify(R.id.user_container, "modify");
        avatar.findViewById(R.id.bt_user_info_left).performClick();   // modifyPortrait
        SubmitSupport.pickFirstImage(avatar);
        started(avatar, LoginActivity.class);
        assertTrue(TestSupport.server().uploaded(me.avatarUrl).length > 0);
        assertEquals("新名", me.nickName);

        loginAgain(me);
        assertEquals(me.avatarUrl, IMLoginManager.instance().getLoginInfo().getAvatar());
        ModifyStyleActivity perfect = openModify(R.id.userInfoPerfectPage, "perfect");
        assertEquals("资料编辑", ((TextView) perfect.findViewById(R.id.tv_user_info_title)).getText().toString());
        type(perfect, R.id.et_user_age, "31");
        perfect.findViewById(R.id.et_user_birthday).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        View picker = shadowOf(dialog).getView();
        ((NumberPicker) picker.findViewById(R.id.b_year)).setValue(1993);
        ((NumberPicker) picker.findViewById(R.id.b_month)).setValue(5);
        ((NumberPicker) picker.findViewById(R.id.b_day)).setValue(20);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals("1993年05月20日", ((TextView) perfect.findViewById(R.id.et_user_birthday)).getText().toString());
        select(perfect, R.id.et_user_blood, 3);   // O型
        select(perfect, R.id.et_user_constellation, 2);
        type(perfect, R.id.et_user_info_company, "新公司");
        perfect.modifyDetail(null);
        started(perfect, LoginActivity.class);
        assertEquals(31, me.age);
        assertEquals(19930520, me.birthday);
        assertEquals("O型", me.bloodType);
        assertEquals("水瓶座", me.star);
        assertEquals("新公司", me.company);
        assertEquals("新名", me.nickName);
    }
}
