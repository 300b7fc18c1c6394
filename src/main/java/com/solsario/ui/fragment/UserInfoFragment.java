/*
 * Profile screen for another user, whose id comes from the host activity's intent. On first view
 * creation it labels the page with the id, shows any profile IMContactManager already holds, and
 * requests a fresh one; a UserInfoEvent USER_INFO_OK then redraws it. Phone and follow requests go
 * out after a kick-out check. Their replies are handed in from outside, stored in static fields
 * and announced with sticky events. The main-thread handler checks each reply against peerId
 * before updating the button or showing a toast.
 */
package com.solsario.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.solsario.DB.entity.UserEntity;
import com.solsario.R;
import com.solsario.imservice.event.UserInfoEvent;
import com.solsario.imservice.manager.IMContactManager;
import com.solsario.imservice.manager.IMLoginManager;
import com.solsario.imservice.manager.IMSocketManager;
import com.solsario.protobuf.IMBuddy;
import com.solsario.protobuf.IMFollow;
import com.solsario.ui.activity.ReportUserActivity;
import com.solsario.ui.base.TTBaseFragment;
import com.solsario.utils.IMUIHelper;

import de.greenrobot.event.EventBus;

/**
 * 别人的资料页（所在页面的 int extra "key_peerid" = 对方 id）：资料（2/516，回包 517 由 IMContactManager 保存），
 * 聊天、查看手机号（2/596）、关注（标题栏右侧按钮，9/2305）、举报。
 * 查看手机号的回包 597 由 onGetPhoneInfo、关注的回包 2306 由 getFollowingRsp 收下（在收包线程上），
 * 存好后发 UserDetailEvent。
 */
public class UserInfoFragment extends TTBaseFragment {
    /** 资料页的回包事件 */
    public enum UserDetailEvent {
        SEE_PHONE_RSP_OK,
        FOLLOW_RSP_OK
    }

    /**
     * Created when the class loads; callers share it through instance().
     */
    private static UserInfoFragment inst = new UserInfoFragment();

    public static UserInfoFragment instance() {
        return inst;
    }

    /** 最近一次查看手机号的回包 */
    private static IMBuddy.IMSeePhoneRsp seePhoneRsp;
    /** 最近一次关注的回包 */
    private static IMFollow.IMFollowingRsp followingRsp;

    private View curView = null;
    private IMSocketManager imSocketManager = IMSocketManager.instance();
    /**
     * Zero until read from the intent, and stays zero when the extra is missing.
     */
    private int peerId = 0;
    private Button look_phone_btn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (curView != null) {
            if (curView.getParent() != null) {
                ((ViewGroup) curView.getParent()).removeView(curView);
            }
            return curView;
        }
        curView = inflater.inflate(R.layout.tt_fragment_user_detail, topContentView);
        setTopTitle(getString(R.string.page_user_detail));
        // Read only on the first view creation; later calls return the cached view early, so the
        // id never changes for this instance.
        if (getActivity() != null && getActivity().getIntent() != null) {
            peerId = getActivity().getIntent().getIntExtra(IMUIHelper.KEY_PEERID, 0);
        }
        initRes();
        showUser();
        reqUserInfo();
        return curView;
    }

    private void initRes() {
        TextView userName = (TextView) curView.findViewById(R.id.userName);
        // Shown until showUser finds a stored profile and puts the main name here.
        userName.setText("ID：" + peerId);
        boolean self = peerId == IMLoginManager.instance().getLoginId();

        Button chat_btn = (Button) curView.findViewById(R.id.chat_btn);
        look_phone_btn = (Button) curView.findViewById(R.id.look_phone_btn);
        TextView tv_report_user = (TextView) curView.findViewById(R.id.tv_report_user);
        // On one's own id, chat, phone and report are hidden and the follow button is never given
        // text, so it stays hidden.
        if (self) {
            // 自己的资料页不显示对别人的操作
            chat_btn.setVisibility(View.GONE);
            look_phone_btn.setVisibility(View.GONE);
            tv_report_user.setVisibility(View.GONE);
        } else {
            setTopRightText("关注");
            setOnTopRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reqFollow();
                }
            });
        }
        chat_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The session key is "1_" followed by the peer id, e.g. "1_42" for peer 42.
                IMUIHelper.openChatActivity(getActivity(), "1_" + peerId);
            }
        });
        look_phone_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPhone();
            }
        });
        tv_report_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ReportUserActivity.class);
                // ReportUserActivity receives the peer id under the extra name currentUserId.
                intent.putExtra("currentUserId", peerId);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initHandler() {
    }

    /** 向服务器要对方的资料 */
    private void reqUserInfo() {
        IMBuddy.IMUsersInfoReq req = IMBuddy.IMUsersInfoReq.newBuilder()
                .setUserId(IMLoginManager.instance().getLoginId()).addUserIdList(peerId).build();
        int sid = 2;
        int cid = 516;
        imSocketManager.sendRequest(req, sid, cid);
    }

    /** 关注对方 */
    private void reqFollow() {
        // As with the phone request, nothing is sent while kicked out; a toast tells the user.
        if (IMLoginManager.instance().isKickout()) {
            Toast.makeText(getActivity(), R.string.pc_kick_out_toast, Toast.LENGTH_SHORT).show();
            return;
        }
        IMFollow.IMFollowingReq req = IMFollow.IMFollowingReq.newBuilder()
                .setFromUserId(IMLoginManager.instance().getLoginId()).setToUserId(peerId).setFollowType(1).build();
        int sid = 9;
        int cid = 2305;
        imSocketManager.sendRequest(req, sid, cid);
    }

    /** 显示 IMContactManager 里保存的对方资料（还没有时不显示） */
    private void showUser() {
        UserEntity user = IMContactManager.instance().getUser(peerId);
        // When no profile is stored yet, nothing is touched and the ID label from initRes remains.
        if (user == null) {
            return;
        }
        setText(R.id.userName, user.getMainName());
        String sex;
        // Gender 1 shows 男, 2 shows 女, and any other value shows 保密.
        if (user.getGender() == 1) {
            sex = "男";
        } else if (user.getGender() == 2) {
            sex = "女";
        } else {
            sex = "保密";
        }
        setText(R.id.sex, sex);
        // The age is printed with 岁 even when it is zero.
        setText(R.id.userAge, user.getAge() + "岁");
        // A birthday of 0 is shown blank; any other value is printed as the raw number.
        setText(R.id.birthday, user.getBirthday() == 0 ? "" : String.valueOf(user.getBirthday()));
        setText(R.id.email, user.getEmail());
        setText(R.id.userBlood, user.getbloodType());
        setText(R.id.userProperty, user.getProperty());
        setText(R.id.userConstellation, user.getConstellation());
        setText(R.id.userDream, user.getDream());
        setText(R.id.userPost, user.getPost());
        setText(R.id.userCompany, user.getCompany());
        setText(R.id.userIndustry, user.getIndustry());
        setText(R.id.userSpecial, user.getSpecial());
        setText(R.id.userStudy, user.getStudy());
        setText(R.id.userPartners, user.getwantMen());
        setText(R.id.userProvide_Resource, user.getprovideResource());
        setText(R.id.userNeed_Resource, user.getneedResource());
    }

    /**
     * Looks each id up in curView, so it may only run after the view has been inflated.
     */
    private void setText(int id, String text) {
        ((TextView) curView.findViewById(id)).setText(text == null ? "" : text);
    }

    /** 向服务器要对方的手机号 */
    private void requestPhone() {
        if (IMLoginManager.instance().isKickout()) {
            Toast.makeText(getActivity(), R.string.pc_kick_out_toast, Toast.LENGTH_SHORT).show();
            return;
        }
        IMBuddy.IMSeePhoneReq req = IMBuddy.IMSeePhoneReq.newBuilder()
                .setUserId(IMLoginManager.instance().getLoginId()).setSeeUserId(peerId).build();
        int sid = 2;
        int cid = 596;
        imSocketManager.sendRequest(req, sid, cid);
    }

    /** 查看手机号的回包 */
    public void onGetPhoneInfo(IMBuddy.IMSeePhoneRsp rsp) {
        // Stored in a static field shared by every instance, then read on the main thread by
        // onEventMainThread.
        seePhoneRsp = rsp;
        EventBus.getDefault().postSticky(UserDetailEvent.SEE_PHONE_RSP_OK);
    }

    /** 关注的回包 */
    public void getFollowingRsp(IMFollow.IMFollowingRsp rsp) {
        followingRsp = rsp;
        EventBus.getDefault().postSticky(UserDetailEvent.FOLLOW_RSP_OK);
    }

    public void onEventMainThread(UserInfoEvent event) {
        // Ignored until the view exists; it then redraws from whatever IMContactManager holds for
        // peerId.
        if (event == UserInfoEvent.USER_INFO_OK && curView != null) {
            showUser();
        }
    }

    public void onEventMainThread(UserDetailEvent event) {
        switch (event) {
            case SEE_PHONE_RSP_OK:
                // Replies for a different peer, or those arriving before the button exists, are
                // ignored.
                if (look_phone_btn == null || seePhoneRsp == null || seePhoneRsp.getSeeUserId() != peerId) {
                    return;
                }
                // An empty phone string gives a toast and leaves the button text unchanged.
                if (seePhoneRsp.getPhone().equals("")) {
                    Toast.makeText(getActivity(), "暂时不能查看对方的手机号", Toast.LENGTH_SHORT).show();
                } else {
                    look_phone_btn.setText(seePhoneRsp.getPhone());
                }
                break;
            case FOLLOW_RSP_OK:
                if (followingRsp != null && followingRsp.getToUserId() == peerId && getActivity() != null) {
                    // Result code 0 shows 已关注; any other code shows 关注失败.
                    Toast.makeText(getActivity(), followingRsp.getResultCode() == 0 ? "已关注" : "关注失败",
                            Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreateView.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
