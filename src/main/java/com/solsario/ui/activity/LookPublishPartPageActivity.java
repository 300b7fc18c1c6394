package com.solsario.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.solsario.R;
import com.solsario.imservice.manager.IMLoginManager;
import com.solsario.imservice.manager.IMSocketManager;
import com.solsario.protobuf.IMBaseDefine;
import com.solsario.protobuf.IMFollow;
import com.solsario.ui.adapter.UserPublishPageAdapter;
import com.solsario.ui.fragment.PublishFragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查看动态列表（我的动态 "myArticle" / 所有动态 "allArticle"），行数据是 PublishFragment.list。
 * 点一条动态就向服务器要这一条的详情（9/2315）；回包 2316 由 oneArticleRsp 存进 map、praiseList、commentList，
 * 然后打开 EveryBodyPublishContentActivity（"key" = "lookPage"）。
 */
public class LookPublishPartPageActivity extends Activity {
    /** 单条动态回包后发出的事件 */
    public enum ArticleEvent {
        ONE_ARTICLE_RSP_OK
    }

    /** 当前查看的动态：name, time, content, head, contentUrl1..6, thumdNum, articleId */
    public static Map<String, String> map;
    /** 点赞的人：praiseUserId, praiseUserName */
    public static List<Map<String, String>> praiseList;
    /** 评论：commentUserId, commentUserName, commentContent, commentTime */
    public static List<Map<String, String>> commentList;

    private IMSocketManager imSocketManager = IMSocketManager.instance();
    private ListView lv_my_publish_txt;
    private TextView tv_no_publish;
    private TextView tv_publish_title;
    private List<Map<String, String>> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tt_activity_show_publish_part);
        EventBus.getDefault().register(this);
        tv_publish_title = (TextView) findViewById(R.id.tv_publish_title);
        tv_no_publish = (TextView) findViewById(R.id.tv_no_publish);
        lv_my_publish_txt = (ListView) findViewById(R.id.lv_my_publish_txt);

        String key = getIntent().getStringExtra("key");
        if ("myArticle".equals(key)) {
            tv_publish_title.setText("我的动态");
        } else {
            tv_publish_title.setText("所有动态");
        }

        list = PublishFragment.list;
        if (list == null || list.isEmpty()) {
            tv_no_publish.setVisibility(View.VISIBLE);
            lv_my_publish_txt.setVisibility(View.GONE);
            return;
        }
        tv_no_publish.setVisibility(View.GONE);
        lv_my_publish_txt.setVisibility(View.VISIBLE);
        // 行里有点赞按钮，会拿走列表项的点击，所以点击直接设在每一行上
        lv_my_publish_txt.setAdapter(new UserPublishPageAdapter(this, list) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestOneArticle(list.get(position));
                    }
                });
                return row;
            }
        });
    }

    /** 向服务器要一条动态的详情（点赞的人和评论） */
    private void requestOneArticle(Map<String, String> row) {
        int loginId = IMLoginManager.instance().getLoginId();
        IMFollow.IMOneArticleReq req = IMFollow.IMOneArticleReq.newBuilder()
                .setFromUserId(loginId).setArticleId(Integer.parseInt(row.get("articleId"))).build();
        int sid = 9;
        int cid = 2315;
        imSocketManager.sendRequest(req, sid, cid);
    }

    /**
     * 单条动态的回包（在收包线程上调用）：先存好，再发事件。
     */
    public static void oneArticleRsp(IMFollow.IMOneArticleRsp oneArticleRsp) {
        IMBaseDefine.ArticleInfo article = oneArticleRsp.getArticleinfo();
        Map<String, String> articleMap = new HashMap<String, String>();
        articleMap.put("name", article.getUserName());
        articleMap.put("time", String.valueOf(article.getCreateTime()));
        articleMap.put("content", article.getContentData());
        articleMap.put("head", article.getHeadUrl());
        articleMap.put("contentUrl1", article.getImg1Url());
        articleMap.put("contentUrl2", article.getImg2Url());
        articleMap.put("contentUrl3", article.getImg3Url());
        articleMap.put("contentUrl4", article.getImg4Url());
        articleMap.put("contentUrl5", article.getImg5Url());
        articleMap.put("contentUrl6", article.getImg6Url());
        articleMap.put("thumdNum", String.valueOf(article.getPraiseCnt()));
        articleMap.put("articleId", String.valueOf(article.getArticleId()));

        List<Map<String, String>> praises = new ArrayList<Map<String, String>>();
        for (IMFollow.PraiseInfo praise : oneArticleRsp.getPraiseListList()) {
            Map<String, String> m = new HashMap<String, String>();
            m.put("praiseUserId", String.valueOf(praise.getUserId()));
            m.put("praiseUserName", praise.getUserName());
            praises.add(m);
        }
        List<Map<String, String>> comments = new ArrayList<Map<String, String>>();
        for (IMFollow.CommentInfo comment : oneArticleRsp.getCommentListList()) {
            Map<String, String> m = new HashMap<String, String>();
            m.put("commentUserId", String.valueOf(comment.getUserId()));
            m.put("commentUserName", comment.getUserName());
            m.put("commentContent", comment.getCommentData());
            m.put("commentTime", String.valueOf(comment.getCreateTime()));
            comments.add(m);
        }
        praiseList = praises;
        commentList = comments;
        map = articleMap;
        EventBus.getDefault().postSticky(ArticleEvent.ONE_ARTICLE_RSP_OK);
    }

    public void onEventMainThread(ArticleEvent event) {
        switch (event) {
            case ONE_ARTICLE_RSP_OK:
                EventBus.getDefault().removeStickyEvent(event);
                Intent intent = new Intent(this, EveryBodyPublishContentActivity.class);
                intent.putExtra("key", "lookPage");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    // 返回键
    public void onBack(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
