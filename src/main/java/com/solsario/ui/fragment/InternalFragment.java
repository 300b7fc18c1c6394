/*
 * Shows a Baidu map tracking the device's location and a grid of buttons that either send "nearby"
 * searches over the IM socket or open other activities. MyLocationListenner keeps lon and lat
 * current, and the four nearby buttons send nothing until both are set, the IM service is
 * connected and the login manager does not report a kickout. The getNear*Rsp handlers turn a reply
 * into a public static list of string maps and post a sticky UserInfoEvent through triggerEvent.
 * onEventMainThread then receives that event on the UI thread and opens the matching list screen,
 * or a dialog for nearby people.
 */
package com.solsario.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.solsario.R;
import com.solsario.imservice.event.UserInfoEvent;
import com.solsario.imservice.manager.IMLoginManager;
import com.solsario.imservice.manager.IMSocketManager;
import com.solsario.imservice.service.IMService;
import com.solsario.imservice.support.IMServiceConnector;
import com.solsario.protobuf.IMBaseDefine;
import com.solsario.protobuf.IMBuddy;
import com.solsario.ui.activity.AppNewInternalActivity;
import com.solsario.ui.activity.FindMasterInfoActivity;
import com.solsario.ui.activity.FindOrNearPersonActivity;
import com.solsario.ui.activity.FindUserInfoActivity;
import com.solsario.ui.activity.MasterApplyActivity;
import com.solsario.ui.activity.MobileContactListActivity;
import com.solsario.ui.activity.MyResourcePerfectActivity;
import com.solsario.ui.activity.NearEduOrgActivity;
import com.solsario.ui.activity.NearPartyInfoActivity;
import com.solsario.ui.activity.NearPersonMapActivity;
import com.solsario.ui.activity.NearTeacherInfoActivity;
import com.solsario.ui.base.TTBaseFragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InternalFragment extends TTBaseFragment {

    private Button near_resource_person;
    private Button near_resource_teacher;
    private Button near_resource_org;
    private Button near_resource_party;
    private Button obtain_contact;
    private Button find_master;
    private static List<Map<String, String>> mData;
    /**
     * Each of these lists is replaced by a new ArrayList in its response handler, never cleared in
     * place, so a holder of an earlier reference keeps the earlier results. Each is null until its
     * first reply has been handled.
     */
    public static List<Map<String, String>> listNearPerson;
    public static List<Map<String, String>> listNearEduOrg;
    public static List<Map<String, String>> listNearTeacher;
    public static List<Map<String, String>> listNearActivity;

    /**
     * Created when the class loads, and instance() always returns this same object. Its view
     * fields and lon/lat are set only if this object is the one whose onCreateView runs.
     */
    private static InternalFragment inst = new InternalFragment();
    public static InternalFragment instance() {
        return inst;
    }

    private Button condition_find_user;
    private Button my_user_resource;
    private Button master_apply;
    private Button new_internal;
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private LocationClient mLocClient;
    /**
     * Registered with mLocClient in onCreateView; it writes lon and lat and feeds mBaiduMap.
     */
    public MyLocationListenner myListener = new MyLocationListenner();
    /**
     * True until the first location fix arrives, so the map camera is moved to the user only once
     * and later fixes move just the location marker.
     */
    boolean isFirstLoc = true;

    /**
     * Boxed Double so that null means no fix has arrived yet. The four nearby buttons and
     * find_master return silently while either one is null.
     */
    private Double lon;
    private Double lat;
    /**
     * Holds the fragment's root view after the first onCreateView, so a later call reuses it
     * instead of inflating again and re-creating the map and location client.
     */
    private View curView = null;
    private IMService imService;
    private IMSocketManager imSocketManager = IMSocketManager.instance();
    /**
     * Records the last event passed to triggerEvent.
     */
    private UserInfoEvent loginStatus = UserInfoEvent.NONE;

    /**
     * Binds to IMService; the nearby buttons read imService, and while it is null they show
     * req_msg_failed instead of sending.
     */
    private IMServiceConnector imServiceConnector = new IMServiceConnector() {
        @Override
        public void onIMServiceConnected() {
            // A null service is logged and left null, so the buttons keep reporting failure until
            // a later connect succeeds.
            imService = imServiceConnector.getIMService();
            if (null == imService) {
                logger.e("ContactFragment#onIMServiceConnected# imservice is null!!");
                return;
            }
        }

        @Override
        public void onServiceDisconnected() {
            if(EventBus.getDefault().isRegistered(this)){
                EventBus.getDefault().unregister(this);
            }
        }
    };


    /**
     * Registration and connect run on every call, before the reuse check, so a recreated view
     * still subscribes to UserInfoEvent and binds to the service. Only the first call builds the
     * map, location client and click listeners.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        imServiceConnector.connect(getActivity());
        // The cached view is detached from its old parent first, because a View that still has a
        // parent cannot be added to the new container.
        if (curView != null) {
            ((ViewGroup) curView.getParent()).removeView(curView);
            return curView;
        }
        // Because a parent is passed, inflate attaches the layout to topContentView and returns
        // that parent, so curView is the inherited topContentView itself and the finds below
        // search inside it.
        curView = inflater.inflate(R.layout.tt_fragment_internal, topContentView);
        near_resource_person = (Button) curView.findViewById(R.id.near_resource_person);
        near_resource_teacher = (Button) curView.findViewById(R.id.near_resource_teacher);
        near_resource_org = (Button) curView.findViewById(R.id.near_resource_org);
        near_resource_party = (Button) curView.findViewById(R.id.near_resource_party);
        obtain_contact = (Button) curView.findViewById(R.id.obtain_contact);
        find_master = (Button) curView.findViewById(R.id.find_master);
        master_apply = (Button) curView.findViewById(R.id.master_apply);
        condition_find_user = (Button) curView.findViewById(R.id.condition_find_user);
        my_user_resource = (Button) curView.findViewById(R.id.my_user_resource);
        new_internal = (Button) curView.findViewById(R.id.new_internal);
        mMapView = (MapView) curView.findViewById(R.id.bmapsView);
        mBaiduMap = mMapView.getMap();
        // Turns on the map's own-location layer; onReceiveLocation supplies its data and onDestroy
        // turns it off again.
        mBaiduMap.setMyLocationEnabled(true);
        // The location client delivers fixes to myListener. It is started once here and stopped
        // only in onDestroy, so updates keep arriving while the fragment is paused.
        mLocClient = new LocationClient(getActivity());
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        // The scan span is given in milliseconds, so a new fix is requested every 10000 ms, which
        // means every 10 seconds.
        option.setScanSpan(10000);
        mLocClient.setLocOption(option);
        mLocClient.start();
        near_resource_person.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every nearby button applies the same three checks in order: service bound, not
                // kicked out, then location known. Only the first and second give the user a
                // toast; a missing location returns with no feedback.
                if (null != imService) {
                    // 判断是否被T
                    if (imService.getLoginManager().isKickout()) {
                        Toast.makeText(getActivity(), R.string.pc_kick_out_toast, Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        if(lon == null || lat == null){
                            return;
                        }
                        int userId = IMLoginManager.instance().getLoginId();
                        // Whole seconds since the epoch, truncated to int; for example
                        // 1,700,000,000,000 ms becomes 1,700,000,000, which is still below
                        // Integer.MAX_VALUE.
                        int nowTime = (int) (System.currentTimeMillis() / 1000);
                        IMBuddy.IMNearUserReq imNearUserReq = IMBuddy.IMNearUserReq.newBuilder().
                                setLng(lon).setLat(lat).
                                setLatestUpdateTime(nowTime).setUserId(userId).setDistance(1000.0).build();
                        // The sid and cid pair is passed with the request to sendRequest. All four
                        // nearby requests use sid 2 and differ only in cid: 530 for people, 544
                        // for organisations, 546 for teachers and 548 for activities.
                        int sid = 2;
                        int cid = 530;
                        // Only the request is sent here. The reply arrives through
                        // getNearUserInfo, which fills listNearPerson and posts NEAR_USERINFO_OK.
                        imSocketManager.sendRequest(imNearUserReq, sid, cid);
                    }
                }else{
                    Toast.makeText(getActivity(), R.string.req_msg_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Same flow as the people button but without a timestamp; the reply is expected in
        // getNearEduOrgRsp.
        near_resource_org.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != imService) {
                    // 判断是否被T
                    if (imService.getLoginManager().isKickout()) {
                        Toast.makeText(getActivity(), R.string.pc_kick_out_toast, Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        if(lon == null || lat == null){
                            return;
                        }
                        int userId = IMLoginManager.instance().getLoginId();
                        IMBuddy.IMNearEduOrgReq imNearEduOrgReq = IMBuddy.IMNearEduOrgReq.newBuilder().
                                setLng(lon).setLat(lat).setUserId(userId).setDistance(1000.0).build();
                        int sid = 2;
                        int cid = 544;
                        imSocketManager.sendRequest(imNearEduOrgReq, sid, cid);
                    }
                }else{
                    Toast.makeText(getActivity(), R.string.req_msg_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Same flow with a teacher request; the reply is expected in getNearTeacherInfoRsp.
        near_resource_teacher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != imService) {
                    // 判断是否被T
                    if (imService.getLoginManager().isKickout()) {
                        Toast.makeText(getActivity(), R.string.pc_kick_out_toast, Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        if(lon == null || lat == null){
                            return;
                        }
                        int userId = IMLoginManager.instance().getLoginId();
                        IMBuddy.IMNearTeacherReq imNearTeacherReq = IMBuddy.IMNearTeacherReq.newBuilder().
                                setLng(lon).setLat(lat).setUserId(userId).setDistance(1000.0).build();
                        int sid = 2;
                        int cid = 546;
                        imSocketManager.sendRequest(imNearTeacherReq, sid, cid);
                    }
                }else{
                    Toast.makeText(getActivity(), R.string.req_msg_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Same flow with an activity request; the reply is expected in getNearActivityRsp.
        near_resource_party.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != imService) {
                    // 判断是否被T
                    if (imService.getLoginManager().isKickout()) {
                        Toast.makeText(getActivity(), R.string.pc_kick_out_toast, Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        if(lon == null || lat == null){
                            return;
                        }
                        int userId = IMLoginManager.instance().getLoginId();
                        IMBuddy.IMNearActivityReq imNearActivityReq = IMBuddy.IMNearActivityReq.newBuilder().
                                setLng(lon).setLat(lat).setUserId(userId).setDistance(1000.0).build();
                        int sid = 2;
                        int cid = 548;
                        imSocketManager.sendRequest(imNearActivityReq, sid, cid);
                    }
                }else{
                    Toast.makeText(getActivity(), R.string.req_msg_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Does not check imService, kickout state or location; it only looks at four profile
        // fields of the current login info.
        condition_find_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userDream = IMLoginManager.instance().getLoginInfo().getDream();
                String userNeedResource = IMLoginManager.instance().getLoginInfo().getneedResource();
                String userProvideResource = IMLoginManager.instance().getLoginInfo().getprovideResource();
                String userSpecial = IMLoginManager.instance().getLoginInfo().getSpecial();
                // The search opens straight away only when all four fields are non-empty. If any
                // one is empty, a dialog is shown first.
                if(!userDream.equals("") && !userNeedResource.equals("")
                        && !userProvideResource.equals("") && !userSpecial.equals("")){
                    startActivity(new Intent(getActivity(), FindUserInfoActivity.class));
                }else{
                    // The Holo light dialog theme is applied by wrapping the activity context, not
                    // by the builder's theme argument.
                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog));
                    builder.setIcon(R.drawable.warning);
                    builder.setTitle("温馨提示！");
                    builder.setMessage("你个人资料填写未完全!");
                    // The positive button opens MyResourcePerfectActivity, the same screen the
                    // my_user_resource button opens.
                    builder.setPositiveButton("现在完善", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(getActivity(), MyResourcePerfectActivity.class));
                            dialog.dismiss();
                        }
                    });
                    // The negative button still opens FindUserInfoActivity, so an incomplete
                    // profile only delays the search by one dialog and never blocks it.
                    builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(getActivity(), FindUserInfoActivity.class));
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            }
        });
        my_user_resource.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MyResourcePerfectActivity.class));
            }
        });
        // Unlike the four nearby buttons, this one needs no IM service. It passes the current
        // coordinates as the Double extras lon and lat and does nothing until both are known.
        find_master.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(lon != null && lat != null){
                    Intent intent = new Intent(getActivity(), FindMasterInfoActivity.class);
                    intent.putExtra("lon", lon);
                    intent.putExtra("lat", lat);
                    startActivity(intent);
                }
            }
        });
        master_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MasterApplyActivity.class));
            }
        });

        obtain_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MobileContactListActivity.class));
            }
        });
        new_internal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), AppNewInternalActivity.class));

            }
        });
        // Sets the shared top bar title; it runs only on the first inflate, because the reuse path
        // returns earlier.
        initRes();
        return curView;
    }

    /**
     * 附近的人的返回消息
     */
    public void getNearUserInfo(IMBuddy.IMNearUserRsp imNearUserRsp) {
        // Builds listNearPerson from the reply, and then records NEAR_USERINFO_OK and posts it
        // sticky.
        System.out.println("请求附近的人返回的个数="+imNearUserRsp.getUserListList().size());
        // A reply with an empty list still produces an empty list and still posts the event, so
        // the user is offered the list or map view of zero people.
        listNearPerson = new ArrayList<Map<String, String>>();
        for(IMBaseDefine.UserInfo user : imNearUserRsp.getUserListList()){
            String name = user.getUserNickName();//名字
            String userId = String.valueOf(user.getUserId());//用户id
            String dream = user.getDream();//梦想
            // Distance and age are stored with a unit suffix appended, unlike the plain
            // String.valueOf distances in the org, teacher and activity maps.
            String distance = String.valueOf(user.getDistance()) + "米";//当前用户的距离
            String age = String.valueOf(user.getAge()) + "岁";//当前用户的年龄
            String company = user.getCompany();//用户的单位
            String post = user.getPost();//用户的职位
            String industry = user.getIndustry();//用户的行业
            String study = user.getStudy();//用户的学历
            int gender = user.getUserGender();//用户性别
            String lat = String.valueOf(user.getLat());//附近的人的纬度
            String lng = String.valueOf(user.getLng());//附近的人的经度
            // Gender codes 1 and 2 map to their own labels. Any other value, including 0 or a code
            // not listed, falls to the third label.
            String sex = "";
            if(gender == 1){
                sex = "男";
            }else if (gender == 2){
                sex = "女";
            }else{
                sex = "保密";
            }
            String photo = user.getAvatarUrl();
            Map<String, String> map = new HashMap<String, String>();
            map.put("name", name);
            map.put("distance", distance);
            map.put("dream", dream);
            map.put("age", age);
            map.put("sex", sex);
            map.put("photo", photo);
            map.put("userId", userId);
            map.put("lat",lat);
            // Longitude is stored under the key "log", not "lng", so readers of listNearPerson
            // must use that key.
            map.put("log",lng);
            map.put("company",company);
            map.put("post",post);
            map.put("industry",industry);
            map.put("study",study);
            listNearPerson.add(map);

        }
        triggerEvent(UserInfoEvent.NEAR_USERINFO_OK);
    }

    /**
     * 点击附近的机构，获取到机构返回的值
     */
    public void getNearEduOrgRsp(IMBuddy.IMNearEduOrgRsp imNearEduOrgRsp){
        System.out.println("点击附近的培训返回的数据");
        // Fourteen string entries per organisation. Numeric and boolean fields such as distance,
        // lat, lng and the follow flag go through String.valueOf and must be parsed back by the
        // reader.
        listNearEduOrg = new ArrayList<Map<String, String>>();
        for(IMBaseDefine.EduOrgInfo eduInfo : imNearEduOrgRsp.getEduOrgListList()){
            String orgName = eduInfo.getOrgName();//机构名字
            String orgId = String.valueOf(eduInfo.getOrgId());//机构id
            String orgAddress = eduInfo.getAddress();//机构地址
            String orgTel = eduInfo.getOrgTel();//机构电话
            String orgObject = eduInfo.getEduObject();//机构培训对象
            String orgCourse = eduInfo.getCourse();//机构课程
            String orgIntro = eduInfo.getOrgIntroduction();//机构简介
            String courseIntro = eduInfo.getCourseIntroduction();//课程简介
            String orgLogo = eduInfo.getLogUrl();//机构logo
            String orgWebUrl = eduInfo.getWebsiteUrl();//机构网址
            String orgDistance = String.valueOf(eduInfo.getDistance());//机构距离我的距离
            String orgLat = String.valueOf(eduInfo.getLat());//机构纬度
            String orgLng = String.valueOf(eduInfo.getLng());//机构经度
            String orgFollow = String.valueOf(eduInfo.getIsfollow());//是否被关注

            Map<String, String> map = new HashMap<String, String>();
            map.put("orgName", orgName);
            map.put("orgId", orgId);
            map.put("orgAddress", orgAddress);
            map.put("orgTel", orgTel);
            map.put("orgObject", orgObject);
            map.put("orgCourse", orgCourse);
            map.put("orgIntro", orgIntro);
            map.put("courseIntro", courseIntro);

            map.put("orgLogo", orgLogo);
            map.put("orgWebUrl", orgWebUrl);
            map.put("orgDistance", orgDistance);
            map.put("orgLat",orgLat);
            map.put("orgLng",orgLng);
            map.put("orgFollow",orgFollow);

            listNearEduOrg.add(map);
        }
        // Posted only after the whole list is built, so the activity opened in response sees the
        // complete listNearEduOrg.
        triggerEvent(UserInfoEvent.NEAR_EDU_ORG_OK);
    }

    /**
     * 点击附近的老师获取返回的数据
     */
    public void getNearTeacherInfoRsp(IMBuddy.IMNearTeacherRsp imNearTeacherRsp){
        System.out.println("点击附近的老师返回的数据");
        // Built the same way as listNearEduOrg, with keys carrying a tea prefix and the header URL
        // stored as teaHead.
        listNearTeacher = new ArrayList<Map<String, String>>();
        for(IMBaseDefine.TeacherInfo teacherInfo : imNearTeacherRsp.getTeacherListList()){
            String teaName = teacherInfo.getTeacherName();//名字
            String teaId = String.valueOf(teacherInfo.getTeacherId());//老师id
            String teaHead = teacherInfo.getHeaderUrl();//老师头像
            String teaAddress = teacherInfo.getAddress();//老师地址
            String teaTel = teacherInfo.getTeacherTel();//老师电话
            String teaEduObject = teacherInfo.getEduObject();//老师向谁进行培训
            String teaCourse = teacherInfo.getCourse();//老师所教的课程
            String teaIntro = teacherInfo.getTeacherIntroduction();//老师简介
            String teaCourseIntro = teacherInfo.getCourseIntroduction();//课程简介
            String teaWebUrl = teacherInfo.getWebsiteUrl();//老师网址
            String teaDistance = String.valueOf(teacherInfo.getDistance());//老师距离我的距离
            String teaLat = String.valueOf(teacherInfo.getLat());//老师纬度
            String teaLng = String.valueOf(teacherInfo.getLng());//老师经度
            String teaFollow = String.valueOf(teacherInfo.getIsfollow());//是否被关注

            Map<String, String> map = new HashMap<String, String>();
            map.put("teaName", teaName);
            map.put("teaId", teaId);
            map.put("teaHead", teaHead);
            map.put("teaAddress", teaAddress);
            map.put("teaTel", teaTel);
            map.put("teaEduObject", teaEduObject);
            map.put("teaCourse", teaCourse);
            map.put("teaIntro", teaIntro);
            map.put("teaCourseIntro", teaCourseIntro);

            map.put("teaWebUrl", teaWebUrl);
            map.put("teaDistance", teaDistance);
            map.put("teaLat",teaLat);
            map.put("teaLng",teaLng);
            map.put("teaFollow",teaFollow);

            listNearTeacher.add(map);
        }
        // Leads to onEventMainThread and NearTeacherInfoSuccess, which opens
        // NearTeacherInfoActivity.
        triggerEvent(UserInfoEvent.NEAR_TEACHER_INFO_OK);
    }

    /**
     * 点击附近的活动获取返回的数据
     */
    public void getNearActivityRsp(IMBuddy.IMNearActivityRsp imNearActivityRsp){
        System.out.println("点击附近的活动返回的数据");
        // Twenty-five entries per activity. Times, fee, contact and enrolment fields are copied as
        // given, and the state, enrolled, pay type and paid fields are stringified.
        listNearActivity = new ArrayList<Map<String, String>>();
        for(IMBaseDefine.ActivityInfo activityInfo : imNearActivityRsp.getActivityListList()){
            String actName = activityInfo.getActName();//活动标题
            String actId = String.valueOf(activityInfo.getActId());//活动id
            String actHead = activityInfo.getPosterUrl();//活动海报
            String actAddress = activityInfo.getAddress();//活动地点
            String actStartTime = activityInfo.getActStart();//活动开始时间
            String actEndTime = activityInfo.getActEnd();//活动结束时间
            String actJionEndTime = activityInfo.getEnrollEnd();//活动报名截止时间
            String actPay = activityInfo.getPay();//收费金额
            String actTel = activityInfo.getEnrollContact();//报名联系电话
            String actJoinUserCount = activityInfo.getEnrollCount();//参与人数
            String actJoinUserName = activityInfo.getEnrollUserNames();//报名人姓名
            String actEduObject = activityInfo.getEduObject();//培训对象
            String actEduCourse = activityInfo.getCourse();//培训课程
            String actTeacherIntro = activityInfo.getTeacherIntroduction();//老师简介
            String actCourseIntro = activityInfo.getCourseIntroduction();//课程简介
            String actOrgIntro = activityInfo.getOrgIntroduction();//主办方简介
            String actWebUrl = activityInfo.getWebsiteUrl();//活动网址
            String actDistance = String.valueOf(activityInfo.getDistance());//活动距离我的距离
            String actLat = String.valueOf(activityInfo.getLat());//活动地点的纬度
            String actLng= String.valueOf(activityInfo.getLng());//活动地点的经度
            String actstatus= String.valueOf(activityInfo.getActState());//活动状态
            String actType= activityInfo.getActType();//活动类型
            String actIsEnroll= String.valueOf(activityInfo.getIsEnroll());//是否已报名
            String actPayType= String.valueOf(activityInfo.getPayType());//收费类型
            String actIsPay= String.valueOf(activityInfo.getIsPayed());//是否已支付

            Map<String, String> map = new HashMap<String, String>();
            map.put("actName", actName);
            map.put("actId", actId);
            map.put("actHead", actHead);
            map.put("actAddress", actAddress);
            map.put("actStartTime", actStartTime);
            map.put("actEndTime", actEndTime);
            map.put("actJionEndTime", actJionEndTime);
            map.put("actPay", actPay);
            map.put("actTel", actTel);
            map.put("actJoinUserCount", actJoinUserCount);
            map.put("actJoinUserName", actJoinUserName);
            map.put("actEduObject", actEduObject);
            map.put("actEduCourse", actEduCourse);
            map.put("actTeacherIntro", actTeacherIntro);
            map.put("actCourseIntro", actCourseIntro);
            map.put("actOrgIntro", actOrgIntro);

            map.put("actWebUrl", actWebUrl);
            map.put("actDistance", actDistance);
            map.put("actLat",actLat);
            map.put("actLng",actLng);
            map.put("actstatus",actstatus);
            map.put("actType",actType);
            map.put("actIsEnroll",actIsEnroll);
            map.put("actPayType",actPayType);
            map.put("actIsPay",actIsPay);
            listNearActivity.add(map);
        }
        // Leads to onEventMainThread and NearPartInfoSuccess, which opens NearPartyInfoActivity.
        triggerEvent(UserInfoEvent.NEAR_ACTIVITY_INFO_OK);
    }

    /**
     * EventBus事件处理函数
     *
     * @param event
     */
    public void onEventMainThread(UserInfoEvent event) {
        // With greenrobot EventBus, a subscriber method named onEventMainThread runs on the UI
        // thread whatever thread posted, which is why it can start activities and show dialogs.
        System.out.println("点击附近的人的near进入了userinfoEvent方法="+event);
        switch (event) {
            case NEAR_USERINFO_OK:
                NearUserInfoSuccess();
                break;
            case NEAR_EDU_ORG_OK:
                NearEduOrgSuccess();
                break;
            case NEAR_TEACHER_INFO_OK:
                NearTeacherInfoSuccess();
                break;
            case NEAR_ACTIVITY_INFO_OK:
                NearPartInfoSuccess();
                break;
            // Every other UserInfoEvent value is ignored here.
            default:
                break;
        }
    }

    /**
     * 附近的活动触发的事件
     */
    private void NearPartInfoSuccess(){
        // Each nearby result screen receives key "near" and no data of its own; the results travel
        // in the static lists.
        Intent intent = new Intent(getActivity(), NearPartyInfoActivity.class);
        intent.putExtra("key", "near");
        startActivity(intent);
    }
    /**
     * 附近的老师触发的事件
     */
    private void NearTeacherInfoSuccess(){
        Intent intent = new Intent(getActivity(), NearTeacherInfoActivity.class);
        intent.putExtra("key", "near");
        startActivity(intent);
    }
    /**
     * 附近的教育机构触发的事件
     */
    private void NearEduOrgSuccess(){
        Intent intent = new Intent(getActivity(), NearEduOrgActivity.class);
        intent.putExtra("key", "near");
        startActivity(intent);
    }
    /**
     * 触发附近的人的dialog
     */
    private void NearUserInfoSuccess(){
        // Asks the user how to view the results before any nearby-people screen opens.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog));
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialog_view = inflater.inflate(R.layout.tt_custom_dialog, null);
        EditText et=(EditText)dialog_view.findViewById(R.id.dialog_edit_content);
        // The shared custom dialog layout has an edit box, which is hidden because this dialog
        // only asks for a choice.
        et.setVisibility(View.GONE);
        TextView tv = (TextView) dialog_view.findViewById(R.id.dialog_title);
        tv.setText(R.string.check_show_near_mode);
        builder.setView(dialog_view);
        // The positive button opens FindOrNearPersonActivity with key "near", the list view of
        // listNearPerson.
        builder.setPositiveButton(
                getString(R.string.show_near_mode),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getActivity(), FindOrNearPersonActivity.class);
                        intent.putExtra("key", "near");
                        startActivity(intent);
                        dialog.dismiss();
                    }
                }
        );
        // The negative button opens NearPersonMapActivity with no extras.
        builder.setNegativeButton(
                getString(R.string.show_map_mode),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(getActivity(), NearPersonMapActivity.class));
                        dialog.dismiss();
                    }
                }
        );
        builder.show();
    }

    /**
     * Every response handler ends here. The event is stored in loginStatus and then posted sticky,
     * so EventBus also keeps it as the latest event of its type.
     */
    public void triggerEvent(UserInfoEvent event) {
        loginStatus = event;
        EventBus.getDefault().postSticky(event);
    }

    /**
     * Reads the title string through the host activity, so it must run while the fragment is
     * attached.
     */
    private void initRes() {
        setTopTitle(getActivity().getString(R.string.main_innernet));
    }

    @Override
    protected void initHandler() {
    }


    /**
     * Tear-down runs in a fixed order. The event subscription is dropped, the service is
     * disconnected, then location updates stop, the location layer is turned off, and the map is
     * destroyed. mMapView is nulled after that.
     * Destroying the fragment also finishes its host activity.
     */
    @Override
    public void onDestroy() {
        // Every step after this assumes onCreateView ran and set mLocClient, mBaiduMap and
        // mMapView; getActivity() is also still needed here for disconnect and finish.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        imServiceConnector.disconnect(getActivity());
        // 退出时销毁定位
        mLocClient.stop();
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        // Nulling the view is what the location listener checks, so a fix that still arrives after
        // this point is ignored.
        mMapView = null;
        getActivity().finish();

    }

    @Override
    public void onPause() {
        // MapView needs its host's pause and resume forwarded to it. The location client is not
        // paused here, so lon and lat keep updating in the background.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        // Forwarded before super.onResume, mirroring onPause, which forwards before super.onPause.
        mMapView.onResume();
        super.onResume();
    }



    /**
     * An inner class, so each fix writes straight into the fragment's lon, lat, isFirstLoc and map
     * fields.
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || mMapView == null) {
                return;
            }
            // The direction sent to the map is always 100, whatever the device's real heading.
            Float deriction = (float) 100;
            // The marker is drawn from the fix's latitude, longitude and accuracy radius, in the
            // bd09ll coordinates requested from the location client.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                            // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(deriction).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
            // Updated on every fix, so a nearby request always uses the latest position received,
            // up to about 10 seconds old.
            lon = location.getLongitude();
            lat = location.getLatitude();

            // Only the first fix moves the camera; later fixes leave the view where the user has
            // panned it.
            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(),
                        location.getLongitude());
                // newLatLng changes only the map centre and keeps the current zoom level.
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                mBaiduMap.animateMapStatus(u);
                lon = location.getLongitude();
                lat = location.getLatitude();
            }
        }

        /**
         * Left empty, so point-of-interest fixes are not used.
         */
        public void onReceivePoi(BDLocation poiLocation) {
        }
    }


}
