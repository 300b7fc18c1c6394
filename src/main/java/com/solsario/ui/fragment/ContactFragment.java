/*
 * Contacts tab with three entries: third-degree earnings, promotion earnings and user search. The
 * last two just open their activities. The first checks the kick-out flag and sends a request. The
 * reply handler is called from outside on the receiving thread; it stores one row in the static
 * listThirdDegree and posts a sticky event. This fragment handles that event on the main thread by
 * clearing it and opening ThirdDegreeInfoActivity. The fragment registers with EventBus in
 * onCreateView and unregisters in onDestroy.
 */
package com.solsario.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.solsario.R;
import com.solsario.imservice.manager.IMLoginManager;
import com.solsario.imservice.manager.IMSocketManager;
import com.solsario.protobuf.IMBuddy;
import com.solsario.ui.activity.FindUserDegreeActivity;
import com.solsario.ui.activity.SpreadMoneyInfoActivity;
import com.solsario.ui.activity.ThirdDegreeInfoActivity;
import com.solsario.ui.base.TTBaseFragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 人脉页：三度人脉收益、推广收益、找人。
 * 三度人脉先向服务器要数据（2/568），回包 569 由 getThirdDegreeRsp 存进 listThirdDegree 后打开 ThirdDegreeInfoActivity。
 */
public class ContactFragment extends TTBaseFragment {
    /** 三度人脉回包后发出的事件 */
    public enum ThirdDegreeEvent {
        THIRD_DEGREE_RSP_OK
    }

    /**
     * 最近一次三度人脉回包，只有一行：oneCount, oneMoney, twoCount, twoMoney, thirdCount, thirdMoney,
     * totalMoney, oldPayMoney, surplusMoney（金额都是数字文字）
     */
    public static List<Map<String, String>> listThirdDegree = new ArrayList<Map<String, String>>();

    /**
     * A single shared instance is created when the class loads and handed out to callers.
     */
    private static ContactFragment inst = new ContactFragment();

    public static ContactFragment instance() {
        return inst;
    }

    private View curView = null;
    private IMSocketManager imSocketManager = IMSocketManager.instance();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Guarded because onCreateView runs again each time the view is requested, while the
        // instance stays registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (curView != null) {
            // Detaching from the previous container lets the same view tree be added again; adding
            // a view that already has a parent would throw.
            if (curView.getParent() != null) {
                ((ViewGroup) curView.getParent()).removeView(curView);
            }
            return curView;
        }
        // With a non-null root, inflate attaches the layout and returns that root, so curView is
        // topContentView with the title bar included.
        curView = inflater.inflate(R.layout.tt_fragment_contact, topContentView);
        setTopTitle(getString(R.string.main_contact));
        initRes();
        return curView;
    }

    private void initRes() {
        curView.findViewById(R.id.thirdDegreePage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestThirdDegree();
            }
        });
        curView.findViewById(R.id.spreadMoneyPage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SpreadMoneyInfoActivity.class));
            }
        });
        curView.findViewById(R.id.findUserPage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), FindUserDegreeActivity.class));
            }
        });
    }

    @Override
    protected void initHandler() {
    }

    /** 向服务器要三度人脉的人数和收益 */
    private void requestThirdDegree() {
        // While kicked out, only a toast is shown and no request is sent.
        if (IMLoginManager.instance().isKickout()) {
            Toast.makeText(getActivity(), R.string.pc_kick_out_toast, Toast.LENGTH_SHORT).show();
            return;
        }
        int loginId = IMLoginManager.instance().getLoginId();
        IMBuddy.IMThirdDegreeReq req = IMBuddy.IMThirdDegreeReq.newBuilder().setUserId(loginId).build();
        int sid = 2;
        int cid = 568;
        imSocketManager.sendRequest(req, sid, cid);
    }

    /**
     * 三度人脉回包（在收包线程上调用）：存成一行，再发事件。
     */
    public void getThirdDegreeRsp(IMBuddy.IMThirdDegreeRsp thirdDegreeRsp) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("oneCount", String.valueOf(thirdDegreeRsp.getOneCount()));
        map.put("oneMoney", String.valueOf(thirdDegreeRsp.getOneMoney()));
        map.put("twoCount", String.valueOf(thirdDegreeRsp.getTwoCount()));
        map.put("twoMoney", String.valueOf(thirdDegreeRsp.getTwoMoney()));
        map.put("thirdCount", String.valueOf(thirdDegreeRsp.getThirdCount()));
        map.put("thirdMoney", String.valueOf(thirdDegreeRsp.getThirdMoney()));
        map.put("totalMoney", String.valueOf(thirdDegreeRsp.getTotalMoney()));
        map.put("oldPayMoney", String.valueOf(thirdDegreeRsp.getOldPayMoney()));
        map.put("surplusMoney", String.valueOf(thirdDegreeRsp.getSurplusMoney()));
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        list.add(map);
        // Assigned only after the map is complete, so readers never see a half-filled row.
        listThirdDegree = list;
        EventBus.getDefault().postSticky(ThirdDegreeEvent.THIRD_DEGREE_RSP_OK);
    }

    public void onEventMainThread(ThirdDegreeEvent event) {
        switch (event) {
            case THIRD_DEGREE_RSP_OK:
                // Removed first so the sticky reply is handled once and is not kept for later
                // subscribers.
                EventBus.getDefault().removeStickyEvent(event);
                // A reply that arrives while the fragment is detached opens nothing.
                if (getActivity() != null) {
                    startActivity(new Intent(getActivity(), ThirdDegreeInfoActivity.class));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
