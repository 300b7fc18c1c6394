/*
 * Checks the phone-contacts screen and the discovery list, both opened from the main screen.
 * Contacts come from HostContacts, a content provider registered under the contacts authority that
 * answers every query with its static rows. The contacts test fills those rows, registers users on
 * the test server and records one follow before it opens the screen. It then asserts each row's
 * relation label and the intent that each tap starts. The discovery test sets the server's entry
 * list, opens the screen and checks a link tap, then empties the list and opens the screen again.
 */
package com.solsario.money;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.solsario.R;
import com.solsario.TestSupport;
import com.solsario.imservice.manager.IMSocketManager;
import com.solsario.protobuf.IMFollow;
import com.solsario.stub.server.ProfileCommands;
import com.solsario.stub.server.StubServer;
import com.solsario.start.Screens;
import com.solsario.ui.activity.AppNewInternalActivity;
import com.solsario.ui.activity.MainActivity;
import com.solsario.ui.activity.MessageActivity;
import com.solsario.ui.activity.MobileContactListActivity;
import com.solsario.utils.IMUIHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Phone contacts (532/533) and the discovery list. */
@RunWith(RobolectricTestRunner.class)
public class ContactsAndDiscoveryTest {

    /**
     * Counter shared by newPhone. It only goes up, so every call within this class gets a
     * different number.
     */
    private static int next = 0;
    private final Screens screens = new Screens();

    @After
    public void tearDown() {
        screens.closeAll();
    }

    private static String newPhone() {
        // A five-digit prefix plus six zero-padded digits: the third call returns 13771000003. The
        // prefix differs from those of the other test classes, so their numbers never coincide.
        return "13771" + String.format("%06d", ++next);
    }

    /** The device's contacts, as the host holds them (name, number). */
    public static class HostContacts extends ContentProvider {
        /**
         * Static so that the test can fill it before Robolectric creates the provider; the test
         * that uses it clears it first.
         */
        static final List<String[]> rows = new ArrayList<String[]>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores the uri, selection and order. The columns come from the caller's projection,
            // so each two-element row fits only a two-column projection, because
            // MatrixCursor.addRow rejects an array of a different length.
            MatrixCursor c = new MatrixCursor(projection);
            for (String[] row : rows) {
                c.addRow(row);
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

    @Test
    public void phoneContactsShowStatusAndActions() {
        String me = newPhone(), followed = newPhone(), other = newPhone(), nobody = newPhone();
        int myId = TestSupport.register(me, "secret1", "");
        int followedId = TestSupport.register(followed, "secret1", "");
        int otherId = TestSupport.register(other, "secret1", "");
        HostContacts.rows.clear();
        // The three numbers are written in three forms: plain, with a dash after the first three
        // digits, and with a "+86 " prefix. The later asserts expect the bare number for the last
        // one, both on screen and in the SMS address.
        HostContacts.rows.add(new String[]{"老王", followed});
        HostContacts.rows.add(new String[]{"小李", other.substring(0, 3) + "-" + other.substring(3)});
        HostContacts.rows.add(new String[]{"没注册", "+86 " + nobody});
        Robolectric.setupContentProvider(HostContacts.class, ContactsContract.AUTHORITY);
        TestSupport.login(me, "secret1");
        // The follow is sent through the socket manager rather than the UI. The waitFor below
        // holds until the server's store records it, so the contact screen loads with the follow
        // already in place.
        IMSocketManager.instance().sendRequest(IMFollow.IMFollowingReq.newBuilder().setFromUserId(myId)
                .setToUserId(followedId).setFollowType(1).build(), 9, 2305);
        TestSupport.waitFor(() -> ProfileCommands.follows(TestSupport.server().store(), myId, followedId));

        MainActivity main = screens.open(MainActivity.class);
        main.findViewById(R.id.obtain_contact).performClick();
        MobileContactListActivity screen = screens.follow(main, MobileContactListActivity.class);
        ListView list = (ListView) screen.findViewById(R.id.list_select_contact);
        // The adapter is set only after loading finishes, and by then the loading panel must be
        // gone.
        TestSupport.waitFor(() -> list.getAdapter() != null);
        assertEquals(View.GONE, screen.findViewById(R.id.ll_contact_loading).getVisibility());
        View[] rows = new View[3];
        for (int i = 0; i < 3; i++) {
            // Rows are built directly from the adapter, with no recycled view, in provider order:
            // followed, registered but not followed, and unregistered.
            rows[i] = list.getAdapter().getView(i, null, list);
        }
        assertEquals("聊天", relation(rows[0]).getText().toString());
        assertEquals("加好友", relation(rows[1]).getText().toString());
        assertEquals("邀请使用", relation(rows[2]).getText().toString());
        assertEquals(nobody, ((TextView) rows[2].findViewById(R.id.tv_phone)).getText().toString());

        // The label on the registered but not followed contact opens a chat whose session key is
        // "1_" followed by that user's id.
        relation(rows[1]).performClick();
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("1_" + otherId, chat.getStringExtra(IMUIHelper.KEY_SESSION_KEY));

        relation(rows[0]).performClick();
        assertEquals("1_" + followedId,
                shadowOf(screen).getNextStartedActivity().getStringExtra(IMUIHelper.KEY_SESSION_KEY));

        // The unregistered contact's label starts an SMS intent addressed to its bare number.
        relation(rows[2]).performClick();
        Intent sms = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:" + nobody, sms.getDataString());

        ((CheckBox) rows[1].findViewById(R.id.cb_check)).setChecked(true);
        ((CheckBox) rows[2].findViewById(R.id.cb_check)).setChecked(true);
        // Only the checked rows, the second and third, are joined with a semicolon into a single
        // smsto address.
        screen.findViewById(R.id.bt_all_send).performClick();
        Intent all = shadowOf(screen).getNextStartedActivity();
        assertEquals(Uri.parse("smsto:" + other + ";" + nobody), all.getData());
    }

    private static TextView relation(View row) {
        return (TextView) row.findViewById(R.id.tv_relation);
    }

    @Test
    public void discoveryListOpensLinksOrShowsNone() {
        String phone = newPhone();
        TestSupport.register(phone, "secret1", "");
        StubServer server = TestSupport.server();
        server.setDiscovery(Arrays.asList(new StubServer.Discovery("活动一", "http://127.0.0.1/a", "第一"),
                new StubServer.Discovery("活动二", "http://127.0.0.1/b", "第二")));
        TestSupport.login(phone, "secret1");

        MainActivity main = screens.open(MainActivity.class);
        main.findViewById(R.id.new_internal).performClick();
        AppNewInternalActivity screen = screens.follow(main, AppNewInternalActivity.class);
        ListView list = (ListView) screen.findViewById(R.id.internalListView);
        // Waits until both server entries are listed before it taps one.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals(View.GONE, screen.findViewById(R.id.layout_no_chat).getVisibility());
        // Position 1 is the second entry, so its link is the one expected in the ACTION_VIEW
        // intent.
        list.performItemClick(null, 1, 1);
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1/b", view.getDataString());

        // The emptied list reaches a newly opened screen, which shows the no-entries layout
        // instead of rows.
        server.setDiscovery(Collections.<StubServer.Discovery>emptyList());
        main.findViewById(R.id.new_internal).performClick();
        AppNewInternalActivity empty = screens.follow(main, AppNewInternalActivity.class);
        TestSupport.waitFor(() -> empty.findViewById(R.id.layout_no_chat).getVisibility() == View.VISIBLE);
    }
}
