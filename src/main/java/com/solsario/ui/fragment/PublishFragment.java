/*
 * Shows a banner that rotates through five images with captions and dot markers, plus buttons that
 * open the text-publishing screen or fetch article lists. The two list buttons record which list
 * was asked for in the static key and send a browse-article request over the socket. The static
 * articleRspAll turns the reply into the shared static list of maps and posts ARTICLE_RSP_OK
 * through EventBus. onEventMainThread then opens LookPublishPartPageActivity for the recorded key.
 * From onStart to onStop, ScrollTask advances currentItem on a background thread and posts to
 * handler, which moves the ViewPager on the main thread; MyPageChangeListener then updates the
 * caption and dots.
 */
package com.solsario.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solsario.R;
import com.solsario.imservice.event.UserInfoEvent;
import com.solsario.imservice.manager.IMLoginManager;
import com.solsario.imservice.manager.IMSocketManager;
import com.solsario.imservice.service.IMService;
import com.solsario.imservice.support.IMServiceConnector;
import com.solsario.protobuf.IMBaseDefine;
import com.solsario.protobuf.IMFollow;
import com.solsario.ui.activity.LookPublishPartPageActivity;
import com.solsario.ui.activity.PublishTxtPageActivity;
import com.solsario.ui.base.TTBaseFragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PublishFragment extends TTBaseFragment {
    private View curView = null;
    /**
     * Holds the last event passed to triggerEvent; it is only ever written here.
     */
    private static UserInfoEvent loginStatus = UserInfoEvent.NONE;
    private IMService imService;
    private IMSocketManager imSocketManager = IMSocketManager.instance();
    /**
     * Starts empty, so a response that arrives before either list button is pressed is ignored by
     * openArticleList.
     */
    private static String key = "";
    /**
     * Replaced with a new list on every response, so a caller holding an older reference keeps the
     * old data.
     */
    public static List<Map<String, String>> list;
    /**
     * Shared by ScrollTask on the executor thread, handler and MyPageChangeListener on the main
     * thread.
     */
    private int currentItem = 0;
    private List<ImageView> imageViews;
    private List<View> dots;
    private int[] imageResId;
    private String[] titles;
    private ScheduledExecutorService scheduledExecutorService;
    private TextView tv_title;

    private ViewPager viewPager;
    private Button publish_userPage;
    private Button my_publish_part;
    private Button all_publish_userPage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // onCreateView can run again for the same fragment, and registering the same subscriber
        // twice makes EventBus throw.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        imServiceConnector.connect(getActivity());

        // A view can have only one parent, so a reused curView must be detached from its old
        // container before it is returned again.
        if (curView != null) {
            ((ViewGroup) curView.getParent()).removeView(curView);
        } else {
            // Inflating into topContentView attaches the layout there, and initRes runs only on
            // this first pass.
            curView = inflater.inflate(R.layout.tt_fragment_publish,
                    topContentView);

            initRes();
        }

        return curView;
    }

    private void initRes() {
        imageResId = new int[]{R.drawable.tt_publish_logo1,
                R.drawable.tt_publish_logo2, R.drawable.tt_publish_logo3,
                R.drawable.tt_publish_logo4, R.drawable.tt_publish_logo5};

        // Titles, images and the dots below are indexed by the same page position, so all three
        // must keep five entries in the same order.
        titles = new String[imageResId.length];
        titles[0] = "激情燃烧的岁月，无可阻挡";
        titles[1] = "青春、放肆、任性";
        titles[2] = "那些年、涩涩的记忆";
        titles[3] = "给你强烈的视觉响应";
        titles[4] = "圆梦大师-记忆深处的梦想";

        imageViews = new ArrayList<ImageView>();

        for (int i = 0; i < imageResId.length; i++) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setImageResource(imageResId[i]);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageViews.add(imageView);
        }

        dots = new ArrayList<View>();
        dots.add(curView.findViewById(R.id.v_dot0));
        dots.add(curView.findViewById(R.id.v_dot1));
        dots.add(curView.findViewById(R.id.v_dot2));
        dots.add(curView.findViewById(R.id.v_dot3));
        dots.add(curView.findViewById(R.id.v_dot4));

        tv_title = (TextView) curView.findViewById(R.id.tv_logo_title);
        // The page listener only fires on a change, so the caption for page 0 is set here by hand.
        tv_title.setText(titles[0]);

        viewPager = (ViewPager) curView.findViewById(R.id.vp);
        viewPager.setAdapter(new MyAdapter());
        viewPager.setOnPageChangeListener(new MyPageChangeListener());

        setTopTitle(getActivity().getString(R.string.main_user_publish));
        publish_userPage = (Button) curView.findViewById(R.id.publish_userPage);
        publish_userPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), PublishTxtPageActivity.class));
            }
        });

        my_publish_part = (Button) curView.findViewById(R.id.my_publish_part);
        my_publish_part.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (null != imService) {
                    if (imService.getLoginManager().isKickout()) {
                        Toast.makeText(getActivity(), R.string.pc_kick_out_toast, Toast.LENGTH_SHORT).show();
                    } else {
                        // key is static and is read later by openArticleList. The last button
                        // pressed decides which screen opens when the response arrives.
                        key = "myArticle";
                        int fromID = IMLoginManager.instance().getLoginId();
                        // Asking for the user's own articles sets both ids to the login id; the
                        // all-articles request below sets only the sender id.
                        IMFollow.IMBrowseArticleReq browseArticleReq = IMFollow.IMBrowseArticleReq.newBuilder().setFromUserId(fromID).setToUserId(fromID).build();
                        // service id and command id of the browse-article request
                        imSocketManager.sendRequest(browseArticleReq, 9, 2309);
                    }
                } else {
                    // imService stays null until the service connector reports a connection.
                    Toast.makeText(getActivity(), R.string.req_msg_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });

        all_publish_userPage = (Button) curView.findViewById(R.id.all_publish_userPage);
        all_publish_userPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (null != imService) {
                    if (imService.getLoginManager().isKickout()) {
                        Toast.makeText(getActivity(), R.string.pc_kick_out_toast, Toast.LENGTH_SHORT).show();
                    } else {
                        key = "allArticle";
                        int fromID = IMLoginManager.instance().getLoginId();
                        IMFollow.IMBrowseArticleReq browseArticleReq = IMFollow.IMBrowseArticleReq.newBuilder().setFromUserId(fromID).build();
                        // service id and command id of the browse-article request
                        imSocketManager.sendRequest(browseArticleReq, 9, 2309);
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.req_msg_failed, Toast.LENGTH_SHORT).show();
                }
            }

        });
    }

    private IMServiceConnector imServiceConnector = new IMServiceConnector() {
        @Override
        public void onIMServiceConnected() {
            // This is the only place imService is set; the click handlers test it for null before
            // use.
            imService = imServiceConnector.getIMService();
            if (null == imService) {
                return;
            }
        }

        @Override
        public void onServiceDisconnected() {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        }
    };

    /**
     * Static so the reply can be handled without a fragment instance; it rebuilds the list and
     * then posts ARTICLE_RSP_OK. Numeric fields become strings, so a praise count of 12 is stored
     * under "thumdNum" as "12".
     */
    public static void articleRspAll(IMFollow.IMBrowseArticleRsp articleRsp) {
        List<IMBaseDefine.ArticleInfo> allArticleInfo = articleRsp.getArticleinfoListList();

        list = new ArrayList<>();

        // Guards the get(0) used only for the log line; an empty reply still yields an empty list
        // and the event.
        if (!allArticleInfo.isEmpty()) {
            System.out.println("所有动态的返回的内容=" + allArticleInfo.get(0).getContentData());
        }

        for (IMBaseDefine.ArticleInfo article : allArticleInfo) {
            String time = String.valueOf(article.getCreateTime());
            String head = article.getHeadUrl();
            String name = article.getUserName();
            String content = article.getContentData();
            String contentUrl1 = article.getImg1Url();
            String contentUrl2 = article.getImg2Url();
            String contentUrl3 = article.getImg3Url();
            String contentUrl4 = article.getImg4Url();
            String contentUrl5 = article.getImg5Url();
            String contentUrl6 = article.getImg6Url();
            String articleId = String.valueOf(article.getArticleId());
            String thumdNum = String.valueOf(article.getPraiseCnt());

            Map<String, String> map = new HashMap<>();
            map.put("name", name);
            map.put("content", content);
            map.put("head", head);
            map.put("time", time);
            map.put("contentUrl1", contentUrl1);
            map.put("contentUrl2", contentUrl2);
            map.put("contentUrl3", contentUrl3);
            map.put("contentUrl4", contentUrl4);
            map.put("contentUrl5", contentUrl5);
            map.put("contentUrl6", contentUrl6);
            map.put("articleId", articleId);
            map.put("thumdNum", thumdNum);

            list.add(map);
        }
        // Posted sticky, so EventBus keeps the last event for subscribers that ask for sticky
        // delivery.
        triggerEvent(UserInfoEvent.ARTICLE_RSP_OK);
    }

    /**
     * The onEventMainThread name makes EventBus deliver on the UI thread, which startActivity in
     * openArticleList needs.
     */
    public void onEventMainThread(UserInfoEvent event) {

        System.out.println("动态主页的near进入了userinfoEvent方法=" + event);

        switch (event) {
            case ARTICLE_RSP_OK:
                openArticleList();
                break;
            default:
                break;
        }
    }

    private void openArticleList() {
        // Any other key value, including the initial empty one, opens nothing.
        if (key.equals("myArticle")) {
            Intent intent = new Intent(getActivity(), LookPublishPartPageActivity.class);
            intent.putExtra("key", "myArticle");
            startActivity(intent);
        } else if (key.equals("allArticle")) {
            Intent intent = new Intent(getActivity(), LookPublishPartPageActivity.class);
            intent.putExtra("key", "allArticle");
            startActivity(intent);
        }
    }

    @Override
    public void onStart() {
        // A shut-down executor cannot be reused, so each onStart makes a new one; the first scroll
        // comes after 1 second, then one every 2 seconds.
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 2, TimeUnit.SECONDS);
        super.onStart();
    }

    @Override
    public void onStop() {
        // Stops further scrolls while the fragment is not visible; a message already queued to
        // handler can still be handled.
        scheduledExecutorService.shutdown();
        super.onStop();
    }

    @Override
    protected void initHandler() {
    }

    private class ScrollTask implements Runnable {

        @Override
        public void run() {
            synchronized (viewPager) {
                System.out.println("currentItem: " + currentItem);
                // Wraps around the page count: with five images, position 4 moves to 0.
                currentItem = (currentItem + 1) % imageViews.size();
                // The ViewPager may only be changed on the main thread, so an empty message hands
                // the move to handler.
                handler.obtainMessage().sendToTarget();

            }
        }

    }

    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        private int oldPosition = 0;

        @Override
        public void onPageSelected(int position) {
            // Keeps the auto-scroll in step when the user swipes, so the next tick continues from
            // the page now shown.
            currentItem = position;
            tv_title.setText(titles[position]);
            // oldPosition remembers the previously focused dot so that only it is reset, not all
            // five.
            dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
            dots.get(position).setBackgroundResource(R.drawable.dot_focused);
            oldPosition = position;
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

    }

    private class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // imageViews is built from the same array, so this count matches the views
            // instantiateItem can return.
            return imageResId.length;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page's key object is the ImageView itself, as returned by instantiateItem.
            return arg0 == arg1;
        }

        /**
         * The same ImageView objects are reused for each position, so destroyItem must remove a
         * view before it can be added again.
         */
        @Override
        public Object instantiateItem(View container, final int position) {
            ((ViewPager) container).addView(imageViews.get(position));
            return imageViews.get(position);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            // Returning null means the adapter saves no state of its own.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void finishUpdate(View arg0) {
        }
    }

    /**
     * Created while the fragment is built on the main thread, so its messages are handled on the
     * main looper.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Changing the page triggers onPageSelected, which updates the caption and dots.
            viewPager.setCurrentItem(currentItem);
        }

    };

    /**
     * Used by articleRspAll to record the event and broadcast it to every registered subscriber.
     */
    public static void triggerEvent(UserInfoEvent event) {
        loginStatus = event;
        EventBus.getDefault().postSticky(event);
    }

    @Override
    public void onDestroy() {
        // Undoes the connect and register done in onCreateView.
        imServiceConnector.disconnect(getActivity());
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
