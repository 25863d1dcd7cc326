/*
 * Opens books through ReaderHost and drives the reader's menu window, chapter list activity,
 * progress sync, bookshelf question, info bar and exit paths as a user would, then checks the
 * screen, ReadSetting preferences, the book's database row and the content server. Touches and
 * clicks are dispatched straight to views, each followed by a fixed stretch of main-looper time so
 * click guards and window changes settle between steps. Progress checks talk to the server over
 * HTTP for the account named by the cartoonreader.user system property: report plays another
 * device of that account, cloud reads back what the reader uploaded. The static helpers at the end
 * are shared by all tests and act on whatever reader or view they are given.
 */
package com.torbedor.cartoonreader;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.torbedor.cartoonreader.bean.MenuItem;
import com.torbedor.cartoonreader.download.CartoonPaint;
import com.torbedor.cartoonreader.reader.CartoonBookSession;
import com.torbedor.cartoonreader.ui.ActivityCartoon;
import com.torbedor.cartoonreader.ui.ActivityCartoonChapters;
import com.torbedor.cartoonreader.ui.adapter.AdapterDataControler;
import com.torbedor.cartoonreader.ui.window.IMenu;
import com.torbedor.cartoonreader.ui.window.WindowCartoonRead;
import com.torbedor.cartoonreader.util.CartoonUtil;
import com.torbedor.cartoonreader.util.CommonUtil;
import com.torbedor.cartoonreader.view.CartoonListView;
import com.torbedor.cartoonreader.view.seekbar.Line_SeekBar;
import com.torbedor.datadispense.read.ReadPluginUtils;
import com.torbedor.network.URL;
import com.torbedor.utils.PATH;
import com.torbedor.utils.dao.BookItem;
import com.torbedor.utils.dao.DBAdapter;
import com.torbedor.utils.db.SPHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The reader's menu, chapter list, progress, shelf, info bar and leaving jobs, each run from the reader opened as the host does. */
public class ReaderMenuJobsTest extends ReaderTest {
    @Test
    public void menuSeeksTurnsChaptersSetsBrightnessNightReportAndDetails() {
        ReaderHost host = open("1001", 1, 1);
        WindowCartoonRead menu = menu(host);
        // Menu item id 2 brings up the jump seek bar read next.
        click(menu, 2);
        View seek = ((Line_SeekBar) menu.findViewById(R.id.read_jump_group_id)).getSeekBar();
        // A tap at the middle of the seek bar jumps within chapter 1 to page 3 of its pages.
        tap(seek, seek.getWidth() / 2f, seek.getHeight() / 2f);
        assertTrue(host.describe(), ReaderHost.runUntil(() -> host.infoText().startsWith("第1话 启航 (3/"), 3000));
        clickView(menu.findViewById(R.id.read_next_Chap));
        // the recommendation card among the chapter's seven pages is no page of it
        assertTrue(host.infoText(), ReaderHost.runUntil(() -> host.infoText().equals("第2话 暗礁 (1/7)"), 5000));
        // Going back from chapter 2 lands on page 1 of chapter 1.
        clickView(menu.findViewById(R.id.read_pre_Chap));
        assertTrue(ReaderHost.runUntil(() -> host.infoText().startsWith("第1话 启航 (1/"), 5000));

        // Item 1 brings up the brightness bar; a tap at 80% of its width must store a Brightness
        // above 0.6 and at most 1, turn AutoBrightness off and apply the same level to the window.
        click(menu, 1);
        View bright = ((Line_SeekBar) menu.findViewById(R.id.read_bright_adjust_group_id)).getSeekBar();
        tap(bright, bright.getWidth() * 0.8f, bright.getHeight() / 2f);
        Map<String, ?> prefs = host.activity.getSharedPreferences("ReadSetting", 0).getAll();
        float level = (Float) prefs.get("Brightness");
        assertTrue(level > 0.6f && level <= 1f);
        assertEquals(false, prefs.get("AutoBrightness"));
        assertEquals(level, host.activity.getWindow().getAttributes().screenBrightness, 0.001f);
        // Item 14 turns night mode on, after which a menu TextView carries the day-mode label.
        click(menu, 14);
        assertEquals(true, host.activity.getSharedPreferences("ReadSetting", 0).getAll().get("EnableNight"));
        assertTrue(ReaderHost.find(menu, v -> v instanceof TextView && ((TextView) v).getText().toString().equals(host.activity.getString(R.string.menu_setting_read_mode_day))) != null);

        // The more button opens a popup whose content view, when clicked, starts the report page
        // with the chapter name URL-encoded in its params.
        clickView(menu.findViewById(R.id.menu_head_more));
        clickView(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        Intent report = shadowOf(host.activity).getNextStartedActivity();
        assertTrue(report.getStringExtra("url").startsWith(URL.URL_BASE_PHP + "/zybk/client/report"));
        assertTrue(report.getStringExtra("params"), report.getStringExtra("params").contains("cname=" + URLEncoder.encode("第1话 启航", StandardCharsets.UTF_8)));
        // The details button starts a page whose URL ends with the book id.
        clickView(menu.findViewById(R.id.menu_head_bookdetail));
        assertTrue(shadowOf(host.activity).getNextStartedActivity().getStringExtra("url").endsWith("book_id=1001"));

        // with three columns the four items take two rows, the last item alone in the second
        WindowCartoonRead rows = new WindowCartoonRead(host.activity);
        // A fresh window built from the default menu list, used only to check the grid layout.
        rows.setMenus(IMenu.initCartoonReadMenu());
        rows.setCol(3);
        rows.build(0);
        View set = ReaderHost.find(rows, v -> v.getTag() instanceof MenuItem && ((MenuItem) v.getTag()).mId == 1);
        assertEquals(1, ((ViewGroup) set.getParent()).getChildCount());
    }

    @Test
    public void chapterListSortsSavesAndJumpsToAChapter() {
        ReaderHost host = open("1001", 1, 1);
        // Item 5 starts the chapter list; the started Intent is checked and then used to build
        // that activity.
        click(menu(host), 5);
        Intent intent = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(ActivityCartoonChapters.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records started activities, so the chapter list is built and set up
        // from the recorded Intent.
        ActivityCartoonChapters chapters = Robolectric.buildActivity(ActivityCartoonChapters.class, intent).setup().get();
        ListView list = (ListView) ReaderHost.find(chapters.getWindow().getDecorView(), v -> v instanceof ListView);
        // The list fills asynchronously; book 1001 has six chapters.
        assertTrue(ReaderHost.runUntil(() -> list.getCount() == 6, 5000));
        ((Toolbar) ReaderHost.find(chapters.getWindow().getDecorView(), v -> v instanceof Toolbar)).getMenu()
                .performIdentifierAction(R.id.menu_cartoon_sort_id, 0);
        // Sorting stores a flag keyed by the book id and reverses the order, putting chapter 6
        // first.
        assertTrue(SPHelper.getInstance().getBoolean("chapter_sort_1001", false));
        assertEquals(6, ((CartoonPaint) list.getItemAtPosition(0)).mPaintId);
        // In the reversed list position 3 holds chapter 3: positions 0 to 3 are chapters 6, 5, 4,
        // 3.
        list.performItemClick(list, 3, 3);
        assertTrue(chapters.isFinishing());
        // The jump Intent is started from the application, not from the chapter activity.
        Intent jump = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityCartoon.class.getName(), jump.getComponent().getClassName());
        assertEquals(3, jump.getIntExtra("paintId", 0));
        // newIntent hands the jump to the reader already open, which then shows chapter 3.
        host.controller.newIntent(jump);
        assertTrue(host.describe(), ReaderHost.runUntil(() -> host.infoText().startsWith("第3话 灯塔 (1/"), 5000));
    }

    @Test
    public void progressIsSavedUploadedAndACloudPositionAheadIsOffered() throws Exception {
        // The cloud holds chapter 3 page 1 before the reader opens on chapter 1 page 1, so the
        // reader offers to sync.
        report("1001", "$##3-1##$");
        ReaderHost host = open("1001", 1, 1);
        assertTrue(ReaderHost.runUntil(() -> dialogShows(R.string.syc_read_progress), 5000));
        settle(host);
        // Accepting moves the reader to chapter 3.
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(host.describe(), ReaderHost.runUntil(() -> host.infoText().startsWith("第3话 灯塔 (1/"), 5000));
        // Pause and stop save the position to the book row and upload it; the server's answer must
        // then name chapter 3.
        host.controller.pause().stop();
        assertTrue(DBAdapter.getInstance().queryBookById(1001).mReadPosition.startsWith("$##3-1##"));
        assertTrue(ReaderHost.runUntil(() -> cloud("1001").contains("第3话 灯塔"), 3000));
    }

    @Test
    public void leavingDropsTheBookWhenDeclinedAndTheTipAddsIt() {
        ReaderHost host = open("1001", 1, 1);
        settle(host);
        File folder = new File(PATH.getCartoonDir("1001"));
        // Finishing a book that is not on the shelf asks whether to add it.
        host.activity.finish();
        assertTrue(dialogShows(R.string.add_to_bookshelf));
        // Declining removes the book's row and, shortly after, its cartoon folder.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(host.activity.isFinishing());
        assertNull(DBAdapter.getInstance().queryBookById(1001));
        assertTrue(ReaderHost.runUntil(() -> !folder.exists(), 3000));

        ReaderHost other = open("1002", 2, 1);
        // The menu view tagged 22 adds the book to the shelf, with a success toast and
        // mIsOperateADDBK set to 1.
        clickView(ReaderHost.find(menu(other), v -> Integer.valueOf(22).equals(v.getTag())));
        assertEquals(other.activity.getString(R.string.toast_add_bookshelf_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, DBAdapter.getInstance().queryBookById(1002).mIsOperateADDBK);
        other.activity.finish();
        assertTrue(other.activity.isFinishing());
    }

    @Test
    public void infoBarShowsChapterPageClockBatteryAndNetwork() {
        ReaderHost host = open("1002", 2, 1);
        // The chapter name is matched loosely, with the page fixed at 1 and any count after the
        // slash.
        assertTrue(host.infoText(), host.infoText().matches("第2话 \\S+ \\(1/\\d+\\)"));
        // A sticky battery broadcast of level 30 on scale 60 must show as 50 in the battery view's
        // value field: 30 / 60 = 0.5, in percent.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 30).putExtra(BatteryManager.EXTRA_SCALE, 60));
        // A time tick makes the clock text match the current hours and minutes.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle(100);
        assertEquals(50, (int) ReflectionHelpers.getField(host.activity.findViewById(R.id.cartoon_bottom_info_battery), "value"));
        assertEquals(CommonUtil.getDateHM(), text(host.activity, R.id.cartoon_bottom_info_time_tv));
        assertEquals(CartoonUtil.getNetworkType(), text(host.activity, R.id.cartoon_bottom_info_network_tv));
        // the network goes away: the system's broadcast reaches the info bar through the host, before the next tick
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setDefaultNetworkActive(false);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(100);
        // After the broadcast the network text switches to the invalid-network string.
        assertEquals(host.activity.getString(R.string.cartoon_net_invalid), text(host.activity, R.id.cartoon_bottom_info_network_tv));
    }

    @Test
    public void leavingByTheMenuSavesUploadsAndClosesTheSession() {
        ReaderHost host = open("1001", 1, 1);
        WindowCartoonRead menu = menu(host);
        clickView(menu.findViewById(R.id.read_next_Chap));
        assertTrue(ReaderHost.runUntil(() -> host.infoText().startsWith("第2话"), 5000));
        // The back button raises the add-to-shelf question, as finishing does.
        clickView(menu.findViewById(R.id.read_back));
        assertTrue(ReaderHost.runUntil(() -> dialogShows(R.string.add_to_bookshelf), 2000));
        // the screen goes off and on with the question up (onStop saves), and the answer comes at once
        host.controller.pause().stop().restart().start().resume();
        // Yes adds the book to the shelf and finishes; the saved position is chapter 2 page 1.
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(host.activity.isFinishing());
        BookItem book = DBAdapter.getInstance().queryBookById(1001);
        assertEquals(1, book.mIsOperateADDBK);
        assertTrue(book.mReadPosition, book.mReadPosition.startsWith("$##2-1##"));
        // Closing empties the session's static core cache and marks both its loaders as quitting.
        assertTrue(((Map<?, ?>) ReflectionHelpers.getStaticField(CartoonBookSession.CoreCache.class, "cores")).isEmpty());
        Object session = ReflectionHelpers.getField(host.activity, "reader");
        for (String loader : new String[]{"headParser", "pageLoader"}) {
            assertTrue(loader, ReflectionHelpers.<Boolean>getField(ReflectionHelpers.getField(session, loader), "quitting"));
        }
        // The upload reaches the server shortly after, with the chapter-2 position.
        assertTrue(ReaderHost.runUntil(() -> cloud("1001").contains("$##2-1##"), 3000));
        // Destroying the activity clears the plugin's current reading book.
        host.controller.pause().stop().destroy();
        assertNull(ReflectionHelpers.getStaticField(ReadPluginUtils.class, "currentReadingBook"));
    }

    static ReaderHost open(String book, int chapter, int page) {
        ReaderHost host = new ReaderHost(book, chapter, page);
        // On a timeout the failure message shows the info text, loaded page count, latest toast
        // and dialog title.
        assertTrue(host.describe(), host.waitForFirstPage());
        return host;
    }

    /** Lets the reader's preload of the next chapter's head land, as it does while a user looks at the page. */
    static void settle(ReaderHost host) {
        // Waits until the page adapter's data holds an item whose head is chapter 2's.
        AdapterDataControler pages = (AdapterDataControler) ((CartoonListView) host.activity.findViewById(R.id.cartoon_content_lv)).getAdapter();
        assertTrue(ReaderHost.runUntil(() -> pages.getData().stream().anyMatch(p -> p.head != null && p.head.mChapID == 2), 5000));
    }

    /** A tap at the centre of the page list opens the menu window. */
    static WindowCartoonRead menu(ReaderHost host) {
        View list = host.activity.findViewById(R.id.cartoon_content_lv);
        // The tap goes to the list's centre; the window is then looked for anywhere in the decor,
        // and 600 ms more of looper time passes before it is returned.
        tap(list, list.getWidth() / 2f, list.getHeight() / 2f);
        View decor = host.activity.getWindow().getDecorView();
        assertTrue(ReaderHost.runUntil(() -> ReaderHost.find(decor, v -> v instanceof WindowCartoonRead) != null, 3000));
        idle(600);
        return (WindowCartoonRead) ReaderHost.find(decor, v -> v instanceof WindowCartoonRead);
    }

    /**
     * Down and up at the same point 50 ms apart in event time, dispatched to the view itself
     * rather than through the window, then 600 ms of looper time.
     */
    static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(600);
    }

    /** Clicks a view, then lets the quick-click guard's 500 ms pass. */
    static void clickView(View v) {
        // performClick is asserted true, so a view without a click listener fails here.
        assertTrue(v.performClick());
        idle(600);
    }

    /**
     * Finds the first view, depth first, tagged with the MenuItem of that id; a missing item makes
     * clickView fail on null.
     */
    static void click(View menu, int menuId) {
        clickView(ReaderHost.find(menu, v -> v.getTag() instanceof MenuItem && ((MenuItem) v.getTag()).mId == menuId));
    }

    static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle(100);
    }

    /** Whether a dialog is showing with this text (its title) in it. */
    static boolean dialogShows(int title) {
        // Compares the title text with every TextView in the dialog's decor, so a showing dialog
        // that asks something else does not count.
        Dialog d = ShadowDialog.getLatestDialog();
        String text = RuntimeEnvironment.getApplication().getString(title);
        return d != null && d.isShowing() && ReaderHost.find(d.getWindow().getDecorView(), v -> v instanceof TextView && text.equals(((TextView) v).getText().toString())) != null;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** What the content server holds as the account's cloud progress of a book. */
    static String cloud(String book) {
        // The IOException is rethrown unchecked so the call can sit inside runUntil conditions.
        try (InputStream in = new java.net.URL(URL.URL_BASE_PHP + "/usercenter/cartoon/read/progress?usr="
                + System.getProperty("cartoonreader.user") + "&book_id=" + book).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Another device of the same account reports its progress. */
    static void report(String book, String position) throws IOException {
        // Starts the server because this runs before any ReaderHost is opened; the position is
        // URL-encoded since it holds '$' and '#'.
        ReaderHost.startServer();
        new java.net.URL(URL.URL_BASE_PHP + "/postal/reading_progress/report?user_name=" + System.getProperty("cartoonreader.user")
                + "&book_id=" + book + "&read_progress=" + URLEncoder.encode(position, StandardCharsets.UTF_8)).openStream().close();
    }

    /**
     * Moves the main looper's clock ahead without sleeping, so worker threads get no extra real
     * time.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
