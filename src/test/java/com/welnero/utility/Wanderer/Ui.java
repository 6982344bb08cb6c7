package com.welnero.utility.Wanderer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ListActivity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What a user does on the phone, and what the tests read off its screen. */
final class Ui {
    private Ui() {
    }

    static {
        // As on a phone, a connection that the app opens on the main thread fails.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if (Looper.getMainLooper().isCurrentThread()) {
                    throw new NetworkOnMainThreadException();
                }
                return Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper while the app's background tasks work, until the condition holds. */
    static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 45000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("waited in vain for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the app's background tasks started so far have run, and their results are shown. */
    static void settled() {
        AtomicBoolean done = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        waitUntil("the background tasks", done::get);
        idle();
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The screen that the app started last, opened from the app's own intent. */
    static <T extends Activity> T started(Class<T> type) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    static Intent startedIntent() {
        return shadowOf(app()).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T tab(TabActivity host, int index) {
        host.getTabHost().setCurrentTab(index);
        idle();
        return (T) host.getLocalActivityManager().getCurrentActivity();
    }

    /**
     * The phone's GPS reports a position to the screen. Under Robolectric each screen that a tab
     * creates has a location service of its own, so the fix goes to the screen's.
     */
    static void fix(Context screen, double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void waitForToast(String text) {
        waitUntil("toast " + text, () -> text.equals(toast()));
    }

    /** The screen's list, once the app's background task has filled it. */
    static ListView listed(ListActivity screen) {
        waitUntil("the list of " + screen.getLocalClassName(), () -> screen.getListAdapter() != null);
        return screen.getListView();
    }

    /** The text that each row of the list shows in the view with this id (0: the row itself). */
    static List<String> column(AbsListView list, int id) {
        List<String> texts = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            texts.add(((TextView) (id == 0 ? row : row.findViewById(id))).getText().toString());
        }
        return texts;
    }

    /** The row on screen, scrolled to as a user would. */
    static View row(AbsListView list, int position) {
        if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
            list.setSelection(position);
        }
        idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static void tap(AbsListView list, int position) {
        list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
        idle();
    }

    /** Long-presses the row and picks the choice from its context menu. */
    static void longPress(AbsListView list, int position, String choice) {
        list.showContextMenuForChild(row(list, position));
        idle();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < menu.getListView().getCount(); i++) {
            if (menu.getListView().getAdapter().getItem(i).toString().equals(choice)) {
                shadowOf(menu).clickOnItem(i);
                idle();
                return;
            }
        }
        fail("no " + choice + " in the menu");
    }

    /** Bookmarks the row by long-press; a second time it is already there. */
    static void bookmarksOnce(AbsListView list, int position) {
        longPress(list, position, "Bookmark");
        assertEquals("Bookmarked", toast());
        longPress(list, position, "Bookmark");
        assertEquals("Already in Bookmarks", toast());
    }

    /** Distances such as "95m" rise down the list. */
    static void assertNearestFirst(List<String> distances) {
        for (int i = 1; i < distances.size(); i++) {
            assertTrue(distances.toString(), Integer.parseInt(distances.get(i - 1).replace("m", ""))
                    <= Integer.parseInt(distances.get(i).replace("m", "")));
        }
    }

    /** Presses the first button in the view, such as a row's map button. */
    static void pressButton(View view) {
        button(view).performClick();
        idle();
    }

    private static Button button(View view) {
        if (view instanceof Button) {
            return (Button) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = button(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
