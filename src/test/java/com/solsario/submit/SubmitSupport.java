package com.solsario.submit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Spinner;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.solsario.R;
import com.solsario.TestSupport;
import com.solsario.ui.activity.MainActivity;
import com.solsario.ui.activity.PickPhotoActivity;
import com.solsario.ui.activity.RegionSelectorActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Shared steps of the submission tests: the screens as the app opens them from the main screen
 * (destroyed after each test), device images (the host's part: Robolectric holds no
 * MediaStore, so a provider under the "media" authority lists the files a test puts there), the
 * photo and region pickers as the forms open them, and reading a form's upload result.
 */
public final class SubmitSupport {

    private static final List<String> images = new ArrayList<>();
    private static final List<ActivityController<? extends Activity>> opened = new ArrayList<>();
    private static int spots;

    private SubmitSupport() {
    }

    /** The main screen (after login), standing at a spot of this test's own */
    static MainActivity mainScreen() {
        ++spots;
        System.setProperty("solsario.location", (60 + spots) + "," + (80 + spots));
        return open(MainActivity.class, null);
    }

    /**
     * On the map tab, after the first location fix: taps a nearby button, follows to the list its
     * reply opens, taps the list's add button (by its text) and returns the form it opens.
     */
    static <T extends Activity> T formFromNearby(MainActivity main, int button,
            Class<? extends Activity> list, String add, Class<T> form) {
        BaiduMap map = ((MapView) main.findViewById(R.id.bmapsView)).getMap();
        TestSupport.waitFor(() -> map.getLocationData() != null);
        main.findViewById(button).performClick();
        Activity near = follow(main, list);
        ArrayList<View> found = new ArrayList<>();
        near.getWindow().getDecorView().findViewsWithText(found, add, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v instanceof Button && add.equals(((Button) v).getText().toString())) {
                v.performClick();
                T f = follow(near, form);
                TestSupport.idle();
                return f;
            }
        }
        throw new AssertionError("no button " + add);
    }

    /** Waits until from starts the next screen, checks its type and starts it */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        TestSupport.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return open(type, next);
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    /** After each test: destroys the screens it opened and leaves its spot */
    static void closeAll() {
        TestSupport.idle();
        for (int i = opened.size() - 1; i >= 0; i--) {
            try {
                opened.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // finished by its own flow
            }
        }
        opened.clear();
        TestSupport.idle();
        System.clearProperty("solsario.location");
    }

    /** The device's image table, as MediaStore answers it. */
    public static class DeviceImages extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME});
            if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                synchronized (images) {
                    for (int i = images.size() - 1; i >= 0; i--) {
                        File f = new File(images.get(i));
                        c.addRow(new Object[] {i + 1, f.getParent(), f.getPath(), f.getParentFile().getName()});
                    }
                }
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Puts a w x h PNG of one colour into the device's pictures (none when w is 0). */
    public static String deviceImage(int w, int h, Color color) throws IOException {
        Robolectric.setupContentProvider(DeviceImages.class, "media");
        synchronized (images) {
            images.clear();
        }
        return w == 0 ? null : addDeviceImage(w, h, color);
    }

    /** One more picture on the device (after deviceImage), the newest. */
    public static String addDeviceImage(int w, int h, Color color) throws IOException {
        File dir = Files.createTempDirectory("Camera").toFile();
        File png = new File(dir, "IMG_" + System.nanoTime() + ".png");
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                img.setRGB(x, y, color.getRGB());
            }
        }
        ImageIO.write(img, "png", png);
        synchronized (images) {
            images.add(png.getPath());
        }
        return png.getPath();
    }

    /** The picker the caller just opened: ticks the first image and confirms. */
    public static void pickFirstImage(Activity caller) {
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(PickPhotoActivity.class.getName(), intent.getComponent().getClassName());
        PickPhotoActivity picker = Robolectric.buildActivity(PickPhotoActivity.class, intent).setup().get();
        GridView grid = (GridView) picker.findViewById(R.id.list);
        Adapter adapter = grid.getAdapter();
        grid.performItemClick(adapter.getView(0, null, grid), 0, adapter.getItemId(0));
        picker.findViewById(R.id.finish).performClick();
        TestSupport.idle();
    }

    /** The region selector the caller just opened: picks province and city and confirms. */
    static void pickRegion(Activity caller, String hometown, String province, String city) {
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(RegionSelectorActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(hometown, intent.getStringExtra("hometown"));
        RegionSelectorActivity selector = Robolectric.buildActivity(RegionSelectorActivity.class, intent)
                .setup().get();
        select((Spinner) selector.findViewById(R.id.et_user_province), province);
        select((Spinner) selector.findViewById(R.id.et_user_city), city);
        selector.onConfirm(null);
        TestSupport.idle();
    }

    static void select(Spinner spinner, String text) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (text.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
                TestSupport.idle();
                return;
            }
        }
        throw new AssertionError("no " + text + " in spinner");
    }

    /** A private field of a form (the uploaded URL the upload thread leaves there). */
    static Object field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
