/*
 * Boots the app's login screen the way a host would and records what it shows. It gets the server
 * from TestSupport, binds IMService, sets up LoginActivity, then dumps the visible view tree as
 * indented text and renders the window's decor view into target/start.png. print walks the content
 * view recursively and write draws the root into a bitmap. The assertions check the login form's
 * field hints and button labels, and that the PNG is not empty.
 */
package com.solsario.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.solsario.R;
import com.solsario.TestSupport;
import com.solsario.stub.server.StubServer;
import com.solsario.ui.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The start: does the host's part and no more. Starts the replacement server on loopback, binds
 * IMService as the OS would, launches the launcher activity LoginActivity, prints the views on
 * screen with their texts and writes target/start.png. Run: mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void startShowsTheLoginForm() throws IOException {
        StubServer server = TestSupport.server();
        System.out.println("replacement server: " + server.loginServerUrl() + ", message server port " + server.msgPort());
        TestSupport.bindIMService();
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);

        View root = activity.getWindow().getDecorView();
        StringBuilder screen = new StringBuilder();
        // Starts at the content view rather than the decor view, so only the app's own layout is
        // printed and not the window frame.
        print(activity.findViewById(android.R.id.content), 0, screen);
        System.out.print(screen);

        File png = new File("target/start.png");
        write(root, png);
        System.out.println("screen written to " + png.getAbsolutePath());

        assertEquals(View.VISIBLE, activity.findViewById(R.id.name).getVisibility());
        assertEquals("手机号", ((EditText) activity.findViewById(R.id.name)).getHint().toString());
        assertEquals("密码", ((EditText) activity.findViewById(R.id.password)).getHint().toString());
        assertEquals("登录", ((TextView) activity.findViewById(R.id.sign_in_button)).getText().toString());
        assertEquals("注册", ((TextView) activity.findViewById(R.id.sign_in_reg_button)).getText().toString());
        assertEquals("忘记密码", ((TextView) activity.findViewById(R.id.bt_forget_pass)).getText().toString());
        assertTrue(png.length() > 0);
    }

    /** One line per shown view: type, id name, text (hint for an empty field), indented by depth */
    private static void print(View v, int depth, StringBuilder out) {
        // A view that is INVISIBLE or GONE is skipped together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        for (int i = 0; i < depth; i++) {
            out.append("  ");
        }
        out.append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                // An id with no resource entry name makes the lookup throw, and the id is then
                // printed in hex instead.
                out.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException e) {
                out.append(" #0x").append(Integer.toHexString(v.getId()));
            }
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // A field with text prints that text in quotes, and an empty field falls back to its
            // hint. For example, the phone field prints EditText #name (hint "手机号") followed by
            // its size.
            if (t.getText().length() > 0) {
                out.append(" \"").append(t.getText()).append('"');
            } else if (t.getHint() != null) {
                out.append(" (hint \"").append(t.getHint()).append("\")");
            }
        }
        out.append(" [").append(v.getWidth()).append('x').append(v.getHeight()).append("]\n");
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                print(g.getChildAt(i), depth + 1, out);
            }
        }
    }

    private static void write(View root, File file) throws IOException {
        int w = root.getWidth();
        int h = root.getHeight();
        // When the window was never laid out, a width or height of 0 would give no bitmap. The
        // root is then measured and laid out at exactly 480 by 800.
        if (w == 0 || h == 0) {
            w = 480;
            h = 800;
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, w, h);
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Fills the canvas white first, so areas the views leave transparent come out white in the
        // PNG.
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        // Creates the target directory if it is missing, because FileOutputStream does not create
        // parent directories.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
