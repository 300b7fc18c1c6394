// Stand-in for the app's server: posts (sid 9) — publish, browse, one post, like, comment.
package com.solsario.stub.server;

import com.solsario.protobuf.IMBaseDefine;
import com.solsario.protobuf.IMFollow;
import com.solsario.protobuf.base.Header;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 动态模块（sid 9）的命令：发表 2307 → 2308，浏览 2309 → 2310，评论 2311 → 2312，点赞 2313（无回复），
 * 单条动态 2315 → 2316。发表、评论、点赞都记在连接已登录的用户名下。
 */
public class PostsCommands {

    public static final int SID = 9;

    /** 所有动态，按发表顺序 */
    public static class Posts {
        final List<Post> list = new ArrayList<Post>();
    }

    /** 一条动态：客户端发来的 articleinfo（已填入 id、作者和时间），点赞的人和评论 */
    static class Post {
        IMBaseDefine.ArticleInfo article;
        final Set<Integer> likers = new LinkedHashSet<Integer>();
        final List<Comment> comments = new ArrayList<Comment>();
    }

    static class Comment {
        int userId;
        String text;
        int time;
    }

    static void install(StubServer s) {
        s.on(SID, 2307, PostsCommands::share);
        s.on(SID, 2309, PostsCommands::browse);
        s.on(SID, 2311, PostsCommands::comment);
        s.on(SID, 2313, PostsCommands::vote);
        s.on(SID, 2315, PostsCommands::one);
    }

    private static Posts posts(Conn c) {
        return c.store().area(Posts.class, Posts::new);
    }

    private static Post find(Posts posts, int id) {
        return id >= 1 && id <= posts.list.size() ? posts.list.get(id - 1) : null;
    }

    /** 发表 2307 → 2308：result_code 0 成功；1 = 未登录或内容为空 */
    static void share(Conn from, Header h, byte[] body) throws IOException {
        IMFollow.IMShareArticleReq req = IMFollow.IMShareArticleReq.parseFrom(body);
        IMBaseDefine.ArticleInfo a = req.getArticleinfo();
        int code = 1;
        if (from.userId != 0 && !a.getContentData().isEmpty()) {
            Posts posts = posts(from);
            synchronized (posts) {
                Post p = new Post();
                p.article = a.toBuilder().setArticleId(posts.list.size() + 1).setUserId(from.userId)
                        .setCreateTime(a.getCreateTime() > 0 ? a.getCreateTime() : now()).build();
                posts.list.add(p);
            }
            code = 0;
        }
        from.reply(h, 2308, IMFollow.IMShareArticleRsp.newBuilder().setResultCode(code).build());
    }

    /** 浏览 2309 → 2310：to_user_id 不为 0 时只有该用户的动态，否则所有人的；新的在前 */
    static void browse(Conn from, Header h, byte[] body) throws IOException {
        IMFollow.IMBrowseArticleReq req = IMFollow.IMBrowseArticleReq.parseFrom(body);
        IMFollow.IMBrowseArticleRsp.Builder rsp = IMFollow.IMBrowseArticleRsp.newBuilder();
        Posts posts = posts(from);
        synchronized (posts) {
            List<Post> sorted = new ArrayList<Post>(posts.list);
            sorted.sort(Comparator.comparingInt((Post p) -> p.article.getCreateTime())
                    .thenComparingInt(p -> p.article.getArticleId()).reversed());
            for (Post p : sorted) {
                if (req.getToUserId() == 0 || p.article.getUserId() == req.getToUserId()) {
                    rsp.addArticleinfoList(info(from.store(), p));
                }
            }
        }
        from.reply(h, 2310, rsp.build());
    }

    /** 评论 2311 → 2312：0 成功；1 = 未登录、没有这条动态或内容为空 */
    static void comment(Conn from, Header h, byte[] body) throws IOException {
        IMFollow.IMCommentReq req = IMFollow.IMCommentReq.parseFrom(body);
        int code = 1;
        Posts posts = posts(from);
        synchronized (posts) {
            Post p = find(posts, req.getArticleId());
            if (from.userId != 0 && p != null && !req.getCommentData().isEmpty()) {
                Comment c = new Comment();
                c.userId = from.userId;
                c.text = req.getCommentData();
                c.time = now();
                p.comments.add(c);
                code = 0;
            }
        }
        from.reply(h, 2312, IMFollow.IMCommentRsp.newBuilder().setResultCode(code).build());
    }

    /** 点赞 2313，没有回复：每个用户对一条动态只算一次 */
    static void vote(Conn from, Header h, byte[] body) throws IOException {
        IMFollow.IMVoteReq req = IMFollow.IMVoteReq.parseFrom(body);
        Posts posts = posts(from);
        synchronized (posts) {
            Post p = find(posts, req.getArticleId());
            if (from.userId != 0 && p != null && req.getVoteType() == 1) {
                p.likers.add(from.userId);
            }
        }
    }

    /** 单条动态 2315 → 2316：动态、点赞的人、评论；没有这条动态时回答空的 articleinfo */
    static void one(Conn from, Header h, byte[] body) throws IOException {
        IMFollow.IMOneArticleReq req = IMFollow.IMOneArticleReq.parseFrom(body);
        IMFollow.IMOneArticleRsp.Builder rsp = IMFollow.IMOneArticleRsp.newBuilder();
        Store store = from.store();
        Posts posts = posts(from);
        synchronized (posts) {
            Post p = find(posts, req.getArticleId());
            if (p != null) {
                rsp.setArticleinfo(info(store, p));
                for (int id : p.likers) {
                    rsp.addPraiseList(IMFollow.PraiseInfo.newBuilder().setUserId(id).setUserName(name(store, id)));
                }
                for (Comment c : p.comments) {
                    rsp.addCommentList(IMFollow.CommentInfo.newBuilder().setUserId(c.userId)
                            .setUserName(name(store, c.userId)).setCommentData(c.text).setCreateTime(c.time));
                }
            }
        }
        from.reply(h, 2316, rsp.build());
    }

    private static IMBaseDefine.ArticleInfo info(Store store, Post p) {
        User author = store.byId(p.article.getUserId());
        return p.article.toBuilder()
                .setUserName(name(store, p.article.getUserId()))
                .setHeadUrl(author == null || author.avatarUrl == null ? "" : author.avatarUrl)
                .setPraiseCnt(p.likers.size()).build();
    }

    private static String name(Store store, int id) {
        User u = store.byId(id);
        return u == null || u.nickName == null ? "" : u.nickName;
    }

    private static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }
}
