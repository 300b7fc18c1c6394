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
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.Spinner;

import com.solsario.R;
import com.solsario.TestSupport;
import com.solsario.ui.activity.PickPhotoActivity;
import com.solsario.ui.activity.RegionSelectorActivity;

import org.robolectric.Robolectric;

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
 * Shared steps of the submission tests: device images (the host's part: Robolectric holds no
 * MediaStore, so a provider under the "media" authority lists the files a test puts there), the
 * photo and region pickers as the forms open them, and reading a form's upload result.
 */
public final class SubmitSupport {

    private static final List<String> images = new ArrayList<>();

    private SubmitSupport() {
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
    static String addDeviceImage(int w, int h, Color color) throws IOException {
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
