/*
 * Tests the publish tab end to end against the test server, with one or two users per test.
 * Screens are built with Robolectric controllers that are recorded in opened. closeAll destroys
 * them and idles, and the two-user tests call it before the second user logs in. Moving between
 * screens goes through started, which takes the started intent for a given class, and open, which
 * builds that class with it. The helpers publish, list and openPost chain the publish page, the
 * "mine" or "all" list screen (which refills PublishFragment.list) and a single post's screen.
 * Photo tests read the publish page's static photoUrlList by reflection to follow uploads, and
 * make picture files with png.
 */
package com.solsario.posts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.solsario.imservice.event.UserInfoEvent;
import com.solsario.R;
import com.solsario.TestSupport;
import com.solsario.submit.SubmitSupport;
import com.solsario.ui.activity.DetailPortraitActivity;
import com.solsario.ui.activity.EveryBodyPublishContentActivity;
import com.solsario.ui.activity.LookPublishPartPageActivity;
import com.solsario.ui.activity.MainActivity;
import com.solsario.ui.activity.PickPhotoActivity;
import com.solsario.ui.activity.PublishTxtPageActivity;
import com.solsario.ui.activity.UserInfoActivity;
import com.solsario.ui.fragment.PublishFragment;
import com.solsario.ui.widget.IMBaseImageView;
import com.solsario.utils.DateUtil;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Posts: the publish tab, publishing with photos, browsing, one post, like, comment and
 * a photo, with two users against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class PostsTest {

    private static int next = 0;
    /**
     * Controllers for every screen opened through open, so that closeAll can destroy them.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        // Clears sticky EventBus events, so one left over from an earlier test cannot reach this
        // test's screens.
        EventBus.getDefault().removeAllStickyEvents();
    }

    @After
    public void tearDown() {
        closeAll();
    }

    /** Closes every screen this test opened (so only the next user's screens take events). */
    private void closeAll() {
        for (ActivityController<?> c : opened) {
            try {
                // Pause, stop and destroy follow the normal lifecycle order. A controller whose
                // activity has already finished may throw, and ignoring that lets the rest still
                // close.
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished
            }
        }
        // Cleared so the next round of opens starts with an empty record.
        opened.clear();
        // Runs work posted during teardown before the caller logs in as someone else.
        TestSupport.idle();
    }

    private static String newPhone() {
        // "1361000" plus four zero-padded digits makes an eleven-character number up to the 9999th
        // call.
        return "1361000" + String.format("%04d", ++next);
    }

    /** Registers a user (setup) and logs in as them; returns the id. */
    private static int login(String phone) {
        int id = TestSupport.register(phone, "secret1", "");
        TestSupport.login(phone, "secret1");
        return id;
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() brings the screen through creation to the resumed, visible state in one call.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        // Runs what the new screen posted while it was created, so its views are filled before the
        // caller reads them.
        TestSupport.idle();
        return c.get();
    }

    /** The main screen (after login), switched to its publish tab. */
    private MainActivity publishTab() {
        MainActivity main = open(MainActivity.class, null);
        main.findViewById(R.id.tabbutton_publish).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_publish).getVisibility());
        return main;
    }

    private static Intent started(Activity from, Class<?> type) {
        ShadowActivity s = shadowOf(from);
        TestSupport.waitFor(() -> {
            Intent i = s.peekNextStartedActivity();
            // Inside the wait, intents that have no component or start some other class are popped
            // and dropped until one for the given class is at the head. Any such earlier intents
            // are consumed along the way.
            while (i != null && (i.getComponent() == null
                    || !type.getName().equals(i.getComponent().getClassName()))) {
                s.getNextStartedActivity();
                i = s.peekNextStartedActivity();
            }
            return i != null;
        });
        // Pops the match, so a later call cannot return the same intent again.
        return s.getNextStartedActivity();
    }

    private static void waitToast(String text) {
        TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private PublishTxtPageActivity publishPage(Activity tab) {
        tab.findViewById(R.id.publish_userPage).performClick();
        return open(PublishTxtPageActivity.class, started(tab, PublishTxtPageActivity.class));
    }

    private void publish(Activity tab, String text) {
        PublishTxtPageActivity page = publishPage(tab);
        ((EditText) page.findViewById(R.id.et_publish_txt_content)).setText(text);
        // Reset so that waitToast cannot match a success toast left over from an earlier post.
        ShadowToast.reset();
        page.findViewById(R.id.bt_publish_page).performClick();
        waitToast("发表成功");
    }

    private LookPublishPartPageActivity list(Activity tab, int button) {
        // Cleared before the tap, so reads after list see data loaded for this opening and not a
        // list left over from an earlier one.
        PublishFragment.list = null;
        tab.findViewById(button).performClick();
        Intent intent = started(tab, LookPublishPartPageActivity.class);
        return open(LookPublishPartPageActivity.class, intent);
    }

    private static View row(Activity list, int position) {
        ListView lv = (ListView) list.findViewById(R.id.lv_my_publish_txt);
        // Builds a fresh row view with no convertView; taps on it run the listeners the adapter
        // attached.
        return lv.getAdapter().getView(position, null, lv);
    }

    private EveryBodyPublishContentActivity openPost(Activity list, int position) {
        row(list, position).performClick();
        return open(EveryBodyPublishContentActivity.class, started(list, EveryBodyPublishContentActivity.class));
    }

    /** Clicks the view showing this text (the buttons wired by android:onClick). */
    private static void click(Activity a, String label) {
        ArrayList<View> found = new ArrayList<>();
        // Matches views by their text and taps the first; if none is found, get(0) throws
        // IndexOutOfBoundsException.
        a.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static List<String> uploads() {
        try {
            // A static field, so it is read with a null target. It is null until the page creates
            // it, and uploads_size maps that case to -1.
            Field f = PublishTxtPageActivity.class.getDeclaredField("photoUrlList");
            f.setAccessible(true);
            return (List<String>) f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static File png(File file, Color color) throws Exception {
        // A 40 × 30 image filled pixel by pixel. The width of 40 is what viewAPhoto later looks
        // for in the loaded bitmap.
        BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 30; y++) {
                img.setRGB(x, y, color.getRGB());
            }
        }
        // Creates the missing parent directories of the output path first, so the write can
        // succeed.
        file.getParentFile().mkdirs();
        ImageIO.write(img, "png", file);
        return file;
    }

    /** The camera as the host answers it: leaves a picture at EXTRA_OUTPUT and returns OK. */
    private static void takePhoto(PublishTxtPageActivity page) throws Exception {
        page.findViewById(R.id.bt_take_camera).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The request code that the page starts the camera with.
        assertEquals(3023, capture.requestCode);
        Uri out = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes the picture at the page's own output path before the result arrives, as a camera
        // app would.
        png(new File(out.getPath()), Color.RED);
        shadowOf(page).receiveResult(capture.intent, Activity.RESULT_OK, null);
    }

    /** Job 1: the banner shows five pictures with titles and advances by itself. */
    @Test
    public void publishTabBannerAdvances() {
        login(newPhone());
        Activity tab = publishTab();
        ViewPager vp = (ViewPager) tab.findViewById(R.id.vp);
        // The banner holds five pages.
        assertEquals(5, vp.getAdapter().getCount());
        assertEquals("激情燃烧的岁月，无可阻挡", text(tab, R.id.tv_logo_title));
        // Waits for the banner to move to the second page by itself. The title and dots are
        // checked only after that move.
        TestSupport.waitFor(() -> vp.getCurrentItem() == 1);
        assertEquals("青春、放肆、任性", text(tab, R.id.tv_logo_title));
        assertEquals(R.drawable.dot_focused,
                shadowOf(tab.findViewById(R.id.v_dot1).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.dot_normal,
                shadowOf(tab.findViewById(R.id.v_dot0).getBackground()).getCreatedFromResId());
    }

    /**
     * Job 2: a post with two picked photos, then a second post from the same page with a camera
     * photo; each post carries only the pictures uploaded for it.
     */
    @Test
    public void publishWithPhotos() throws Exception {
        // Two device images that differ in size and color, for the picker to list.
        SubmitSupport.deviceImage(40, 30, Color.BLUE);
        SubmitSupport.addDeviceImage(30, 40, Color.GREEN);
        login(newPhone());
        Activity tab = publishTab();
        PublishTxtPageActivity page = publishPage(tab);
        GridView grid = (GridView) page.findViewById(R.id.noScrollgridview);

        page.findViewById(R.id.bt_take_photo).performClick();
        Intent pick = started(page, PickPhotoActivity.class);
        assertEquals("publishPage", pick.getStringExtra("key"));
        PickPhotoActivity picker = open(PickPhotoActivity.class, pick);
        GridView images = (GridView) picker.findViewById(R.id.list);
        Adapter adapter = images.getAdapter();
        for (int i = 0; i < 2; i++) {
            // Picks the first two images by position, passing each one's view as the tapped view.
            images.performItemClick(adapter.getView(i, null, images), i, i);
        }
        picker.findViewById(R.id.finish).performClick();
        TestSupport.idle();
        assertEquals(2, grid.getAdapter().getCount());
        // Waits until the list holds exactly two entries and none of them is null.
        TestSupport.waitFor(() -> uploads_size() == 2 && !uploads().contains(null));
        // Copied, because the static list changes with later photos.
        List<String> picked = new ArrayList<>(uploads());
        for (String url : picked) {
            // The server must hold each uploaded url.
            assertNotNull(TestSupport.server().uploaded(url));
        }
        ((EditText) page.findViewById(R.id.et_publish_txt_content)).setText("今天去爬山");
        ShadowToast.reset();
        page.findViewById(R.id.bt_publish_page).performClick();
        waitToast("发表成功");
        // A successful post empties the text box, and the same page is then reused for the next
        // post.
        assertEquals("", text(page, R.id.et_publish_txt_content));

        takePhoto(page);
        // The grid shows only the new camera photo, because the first post's two picks are no
        // longer selected.
        assertEquals(1, grid.getAdapter().getCount());
        TestSupport.waitFor(() -> uploads_size() == 1 && uploads().get(0) != null);
        String url = uploads().get(0);
        ((EditText) page.findViewById(R.id.et_publish_txt_content)).setText("山顶");
        ShadowToast.reset();
        page.findViewById(R.id.bt_publish_page).performClick();
        waitToast("发表成功");

        LookPublishPartPageActivity mine = list(tab, R.id.my_publish_part);
        // Newest first: index 0 is the second post.
        assertEquals("山顶", PublishFragment.list.get(0).get("content"));
        assertEquals(url, PublishFragment.list.get(0).get("contentUrl1"));
        // An unused photo slot comes back as an empty string, and its view in the row is hidden.
        assertEquals("", PublishFragment.list.get(0).get("contentUrl2"));
        assertEquals(View.GONE, row(mine, 0).findViewById(R.id.publish_content_photo2).getVisibility());
        assertEquals("今天去爬山", PublishFragment.list.get(1).get("content"));
        // Compared as sets, because the two picked uploads may land in either slot.
        assertEquals(new HashSet<>(picked), new HashSet<>(Arrays.asList(
                PublishFragment.list.get(1).get("contentUrl1"), PublishFragment.list.get(1).get("contentUrl2"))));
        assertEquals("", PublishFragment.list.get(1).get("contentUrl3"));

        // a cancelled camera leaves the selection as it was
        page.findViewById(R.id.bt_take_camera).performClick();
        Intent camera = shadowOf(page).getNextStartedActivityForResult().intent;
        shadowOf(page).receiveResult(camera, Activity.RESULT_CANCELED, null);
        // After a cancelled capture the upload list is still just the earlier url.
        assertEquals(Arrays.asList(url), uploads());
        // a camera that saved no picture: the upload fails and says so, and the post goes without it
        page.findViewById(R.id.bt_take_camera).performClick();
        camera = shadowOf(page).getNextStartedActivityForResult().intent;
        // RESULT_OK with no file written at the output path, which triggers the upload-failure
        // toast.
        shadowOf(page).receiveResult(camera, Activity.RESULT_OK, null);
        waitToast("图片上传失败");
        ((EditText) page.findViewById(R.id.et_publish_txt_content)).setText("没拍到");
        page.findViewById(R.id.bt_publish_page).performClick();
        waitToast("发表成功");
    }

    private static int uploads_size() {
        List<String> l = uploads();
        return l == null ? -1 : l.size();
    }

    /** Job 2, errors: an empty text sends nothing; leaving with text asks first. */
    @Test
    public void emptyPostTextSendsNothing() {
        String phone = newPhone();
        login(phone);
        Activity tab = publishTab();
        PublishTxtPageActivity page = publishPage(tab);
        page.findViewById(R.id.bt_publish_page).performClick();
        // Empty text is refused by a toast.
        assertEquals("请输入发表内容", ShadowToast.getTextOfLatestToast());

        ((EditText) page.findViewById(R.id.et_publish_txt_content)).setText("写了一半");
        page.findViewById(R.id.bt_back).performClick();
        // Going back with unsent text shows a confirm dialog, and the page stays open until the
        // positive button is tapped.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(page.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the finish requested by the dialog take effect.
        TestSupport.idle();
        assertTrue(page.isFinishing());

        LookPublishPartPageActivity mine = list(tab, R.id.my_publish_part);
        // The current user has no posts, so the list is empty and the no-posts label shows.
        assertTrue(PublishFragment.list.isEmpty());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.tv_no_publish).getVisibility());
    }

    /** Job 3: my posts and everyone's, newest first; a like in the list counts one more. */
    @Test
    public void browseMineAndEveryones() {
        TestSupport.holdPosterAfter(UserInfoEvent.ARTICLE_RSP_OK);
        String a = newPhone();
        login(a);
        publish(publishTab(), "A的动态");
        // A's screens are destroyed before B logs in.
        closeAll();
        String b = newPhone();
        login(b);
        Activity tab = publishTab();
        publish(tab, "B的动态");

        LookPublishPartPageActivity mine = list(tab, R.id.my_publish_part);
        assertEquals("我的动态", text(mine, R.id.tv_publish_title));
        // "Mine" holds only B's post, even though A posted too.
        assertEquals(1, PublishFragment.list.size());
        assertEquals("B的动态", PublishFragment.list.get(0).get("content"));

        LookPublishPartPageActivity all = list(tab, R.id.all_publish_userPage);
        assertEquals("所有动态", text(all, R.id.tv_publish_title));
        ListView lv = (ListView) all.findViewById(R.id.lv_my_publish_txt);
        // The list holds at least this test's two posts; newest first puts B's post before A's.
        assertTrue(lv.getAdapter().getCount() >= 2);
        View first = row(all, 0);
        View second = row(all, 1);
        assertEquals("B的动态", ((TextView) first.findViewById(R.id.publish_content)).getText().toString());
        assertEquals(b, ((TextView) first.findViewById(R.id.publish_user_name)).getText().toString());
        assertEquals("A的动态", ((TextView) second.findViewById(R.id.publish_content)).getText().toString());
        // The expected time text is formatted from the list's "time" field, parsed as an int.
        assertEquals(DateUtil.getSessionTime(Integer.parseInt(PublishFragment.list.get(1).get("time"))),
                ((TextView) second.findViewById(R.id.publish_page_time)).getText().toString());
        assertEquals(View.GONE, second.findViewById(R.id.publish_content_photo1).getVisibility());

        // A like from the list sets the count to "1" and disables the button. A freshly built row
        // at the same position shows the same state.
        second.findViewById(R.id.user_thumb_up).performClick();
        assertEquals("1", ((TextView) second.findViewById(R.id.user_thmbUp_num)).getText().toString());
        assertFalse(second.findViewById(R.id.user_thumb_up).isClickable());
        View again = row(all, 1);
        assertEquals("1", ((TextView) again.findViewById(R.id.user_thmbUp_num)).getText().toString());
        assertFalse(again.findViewById(R.id.user_thumb_up).isClickable());
        // Reloading the list from the server shows the like stored under "thumdNum".
        list(tab, R.id.all_publish_userPage);
        assertEquals("1", PublishFragment.list.get(1).get("thumdNum"));
    }

    /** Job 4: a post opens with its text, likers (a liker opens their profile) and comments. */
    @Test
    public void openOnePost() {
        String a = newPhone();
        login(a);
        publish(publishTab(), "一起去看海");
        closeAll();
        String b = newPhone();
        int bId = login(b);
        Activity tab = publishTab();
        LookPublishPartPageActivity all = list(tab, R.id.all_publish_userPage);
        // B likes A's post from the list before opening it, so the post screen has one liker.
        row(all, 0).findViewById(R.id.user_thumb_up).performClick();

        EveryBodyPublishContentActivity post = openPost(all, 0);
        assertEquals(a, text(post, R.id.tv_publish_user_name));
        assertEquals("一起去看海", text(post, R.id.tv_publish_content));
        // LookPublishPartPageActivity.map holds the data of the post that was opened.
        assertEquals(DateUtil.getSessionTime(Integer.parseInt(LookPublishPartPageActivity.map.get("time"))),
                text(post, R.id.tv_publish_page_time));
        assertEquals("(1)", text(post, R.id.tv_thumb_up_num));
        assertEquals(View.GONE, post.findViewById(R.id.tv_publish_content_photo1).getVisibility());
        assertEquals(View.VISIBLE, post.findViewById(R.id.thumb_up_linearlayout).getVisibility());
        GridView likers = (GridView) post.findViewById(R.id.thumb_up_person);
        View liker = likers.getAdapter().getView(0, null, likers);
        assertEquals(b, ((TextView) liker.findViewById(R.id.publish_name_item)).getText().toString());
        likers.performItemClick(liker, 0, 0);
        Intent profile = started(post, UserInfoActivity.class);
        // Tapping the liker opens that user's profile, with B's id in key_peerid.
        assertEquals(bId, profile.getIntExtra("key_peerid", 0));
        // The post has no comments, so the comment list has no adapter.
        assertNull(((ListView) post.findViewById(R.id.lv_comment_content)).getAdapter());
    }

    /** Job 5: a like counts once per user; a comment is answered and shows when opened again. */
    @Test
    public void likeAndComment() {
        String a = newPhone();
        login(a);
        publish(publishTab(), "求推荐好书");
        closeAll();
        String b = newPhone();
        login(b);
        Activity tab = publishTab();
        EveryBodyPublishContentActivity post = openPost(list(tab, R.id.all_publish_userPage), 0);
        // The post starts with no likes.
        assertEquals("(0)", text(post, R.id.tv_thumb_up_num));
        post.findViewById(R.id.bt_thumb_up).performClick();
        assertEquals("(1)", text(post, R.id.tv_thumb_up_num));

        click(post, "评论");
        assertEquals(View.VISIBLE, post.findViewById(R.id.view_discuss_content).getVisibility());
        ((EditText) post.findViewById(R.id.et_discuss_txt_content)).setText("《活着》");
        ShadowToast.reset();
        click(post, "发送");
        // The comment reply is shown as a toast.
        waitToast("评论成功");

        EveryBodyPublishContentActivity again = openPost(list(tab, R.id.all_publish_userPage), 0);
        // Opened again from a reloaded list, the like and the comment both come back from the
        // server.
        assertEquals("(1)", text(again, R.id.tv_thumb_up_num));
        ListView comments = (ListView) again.findViewById(R.id.lv_comment_content);
        assertEquals(1, comments.getAdapter().getCount());
        View c = comments.getAdapter().getView(0, null, comments);
        assertEquals(b + "：", ((TextView) c.findViewById(R.id.tv_comment_name)).getText().toString());
        assertEquals("《活着》", ((TextView) c.findViewById(R.id.tv_comment_content)).getText().toString());

        // A second like from the same user on a new opening still leaves the count at one.
        again.findViewById(R.id.bt_thumb_up).performClick();
        EveryBodyPublishContentActivity third = openPost(list(tab, R.id.all_publish_userPage), 0);
        assertEquals("(1)", text(third, R.id.tv_thumb_up_num));
    }

    /** Job 5, error: an empty comment is refused on the screen. */
    @Test
    public void emptyCommentIsRefused() {
        login(newPhone());
        Activity tab = publishTab();
        publish(tab, "没人回应");
        EveryBodyPublishContentActivity post = openPost(list(tab, R.id.my_publish_part), 0);
        click(post, "评论");
        click(post, "发送");
        // An empty comment is refused by a toast; the comment box stays open and the reply layout
        // stays hidden.
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, post.findViewById(R.id.view_discuss_content).getVisibility());
        assertEquals(View.GONE, post.findViewById(R.id.ly_comment_reply_layout).getVisibility());
    }

    /** Job 6: a tap on a post's photo shows that picture. */
    @Test
    public void viewAPhoto() throws Exception {
        login(newPhone());
        Activity tab = publishTab();
        PublishTxtPageActivity page = publishPage(tab);
        takePhoto(page);
        // Waits for the single camera upload before posting, so that its url is the one attached
        // to the post.
        TestSupport.waitFor(() -> uploads_size() == 1 && uploads().get(0) != null);
        String url = uploads().get(0);
        ((EditText) page.findViewById(R.id.et_publish_txt_content)).setText("看这张");
        ShadowToast.reset();
        page.findViewById(R.id.bt_publish_page).performClick();
        waitToast("发表成功");

        EveryBodyPublishContentActivity post = openPost(list(tab, R.id.my_publish_part), 0);
        View photo = post.findViewById(R.id.tv_publish_content_photo1);
        assertEquals(View.VISIBLE, photo.getVisibility());
        // Only one photo was attached, so the second slot stays hidden.
        assertEquals(View.GONE, post.findViewById(R.id.tv_publish_content_photo2).getVisibility());
        photo.performClick();
        Intent show = started(post, DetailPortraitActivity.class);
        assertEquals(url, show.getStringExtra("key_avatar_url"));
        // The photo's url and this flag are the extras the detail screen gets.
        assertTrue(show.getBooleanExtra("is_image_contact_avatar", false));
        DetailPortraitActivity detail = open(DetailPortraitActivity.class, show);
        IMBaseImageView big = (IMBaseImageView) detail.findViewById(R.id.detail_portrait);
        assertEquals(url, big.getImageUrl());
        // Waits until the drawable is a bitmap 40 pixels wide, the width of the picture takePhoto
        // wrote, so the image shown is the uploaded one.
        TestSupport.waitFor(() -> big.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) big.getDrawable()).getBitmap().getWidth() == 40);
    }
}
