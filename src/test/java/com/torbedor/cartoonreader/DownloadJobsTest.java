/*
 * Drives the reader and the download task manager as the host app would, under Robolectric,
 * against the local content server that ReaderHost starts. The first test opens a chapter with the
 * network alert switched on, ticks the alert's checkbox, refuses, and reloads the empty page from
 * its tile. The second builds fee-URL tasks for three chapters of one book, steps the manager
 * through start, pause, cancel and a single-chapter change, then cuts the network and reopens the
 * reader on the downloaded chapter. The others check that tasks under an empty book id are not
 * kept, that a paid chapter writes no file, and that the all-books calls finish while another
 * thread holds the manager's lock.
 */
package com.torbedor.cartoonreader;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.torbedor.cartoonreader.download.DownloadTaskManager;
import com.torbedor.cartoonreader.ui.ActivityCartoon;
import com.torbedor.cartoonreader.download.PaintTask;
import com.torbedor.cartoonreader.util.CartoonUtils;
import com.torbedor.cartoonreader.view.CartoonPageView;
import com.torbedor.network.URL;
import com.torbedor.utils.PATH;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Network alerts, reload after an error, and the batch chapter download read offline. */
public class DownloadJobsTest extends ReaderTest {
    @Test
    public void onMobileDataTheAlertIsAskedDontRemindIsSavedRefusalLeavesThePageAndTheErrorTileReloads() throws Exception {
        // The reader turns its own alert off as it opens; the host's reading setting turns it back on.
        ActivityCartoon reader = new ReaderHost(ReaderHost.intent("1002", 2, 1), () -> CartoonUtils.setNetworkAlertEnable(true)).activity;
        // The reader's page list; its first child is cast to the page view of the opened page.
        ViewGroup list = reader.findViewById(R.id.cartoon_content_lv);
        // The alert arrives asynchronously, so the looper runs for up to ten seconds until the
        // latest dialog is showing.
        assertTrue(ReaderHost.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000));
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicking the checkbox must write false under cartoon_net_alert in ReadSetting; the check
        // reads it with true as the default, so an unwritten key fails.
        alert.findViewById(R.id.delete_source_checkbox).performClick();
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("ReadSetting", Context.MODE_PRIVATE).getBoolean("cartoon_net_alert", true));
        // Refusing leaves the first page without a bitmap and brings up its loading view as a tile
        // that can be clicked.
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        View refresh = list.getChildAt(0).findViewById(R.id.cartoon_loading_view);
        assertTrue(ReaderHost.runUntil(() -> refresh.getVisibility() == View.VISIBLE, 5000));
        assertNull(((CartoonPageView) list.getChildAt(0)).getPageBitmap());
        // Clicking the tile must bring the page bitmap in within ten seconds.
        refresh.performClick();
        assertTrue(ReaderHost.runUntil(() -> ((CartoonPageView) list.getChildAt(0)).getPageBitmap() != null, 10000));
    }

    @Test
    public void batchDownloadRunsOneChapterAtATimePausesResumesCancelsAndTheReaderReadsItOffline() {
        // Started here because no ReaderHost is opened until the download part is over.
        ReaderHost.startServer();
        DownloadTaskManager manager = DownloadTaskManager.getInstance();
        ArrayList<PaintTask> tasks = new ArrayList<>();
        for (int chapter = 1; chapter <= 3; chapter++) {
            // Each task targets the fee-order URL for its own chapter; the book id goes in as both
            // the first and third argument.
            tasks.add(manager.build("1001", chapter, "1001",
                    URL.appendURLParam(URL.URL_BASE_PHP + "/trade/cartoon/order/fee") + "&book_id=1001&chapter_id=" + chapter + "&usr=reader01"));
        }
        manager.add("1001", tasks, 3);
        assertEquals(3, manager.getNoneFinishTasks("1001"));
        manager.onStartTaskers("1001");
        // Chapter 1 alone carries status 1 while chapters 2 and 3 share status 3, so only one
        // chapter is taken up at a time.
        assertEquals("[1, 3, 3]", statuses(manager));
        manager.onPause("1001");
        // Pausing the book puts all three into one status, 2.
        assertEquals("[2, 2, 2]", statuses(manager));
        manager.cancel("1001", 3);
        assertFalse(manager.isHavaTask("1001", 3));
        // changeStatus acts on chapter 2 alone: it reaches status 4 while chapter 1 keeps the 2
        // that pausing gave it.
        manager.changeStatus("1001", 2);
        assertTrue(ReaderHost.runUntil(() -> manager.getDownLoadInfo("1001", 2).downloadStatus == 4, 10000));
        assertEquals(2, manager.getDownLoadInfo("1001", 1).downloadStatus);
        // Starting the book again lets the remaining tasks run until none is unfinished; chapter 2
        // leaves a paint file and the cancelled chapter 3 leaves none.
        manager.onStartTaskers("1001");
        assertTrue(ReaderHost.runUntil(() -> manager.getNoneFinishTasks("1001") == 0, 10000));
        assertTrue(new File(PATH.getPaintPath("1001", "2")).isFile());
        assertFalse(new File(PATH.getPaintPath("1001", "3")).exists());
        manager.quit("1001");

        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // With no default network and no active network info, the reader must open chapter 2 from
        // the downloaded file and show the offline text in its info bar.
        shadowOf(connectivity).setDefaultNetworkActive(false);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ReaderHost host = new ReaderHost("1001", 2, 1);
        assertTrue(host.waitForFirstPage());
        // Only the chapter title and page 1 are fixed; the page count after the slash is left
        // open.
        assertTrue(host.infoText(), host.infoText().startsWith("第2话 暗礁 (1/"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.chapter_read_offline),
                ((android.widget.TextView) host.activity.findViewById(R.id.cartoon_bottom_info_network_tv)).getText().toString());
    }

    @Test
    public void batchTakesNoTaskWithoutABookAndStopsAtAPaidChapter() {
        ReaderHost.startServer();
        DownloadTaskManager manager = DownloadTaskManager.getInstance();
        ArrayList<PaintTask> paid = new ArrayList<>(Arrays.asList(manager.build("1001", 4, "1001",
                URL.appendURLParam(URL.URL_BASE_PHP + "/trade/cartoon/order/fee") + "&book_id=1001&chapter_id=4&usr=reader01")));
        // Under an empty book id nothing is kept, so the unfinished-tasker list stays empty.
        manager.add("", paid, 3);
        assertTrue(manager.getNoneFinishTaskers().isEmpty());
        // The same task list under the real book id is kept; the server treats chapter 4 as paid,
        // so its task settles at status 2 and no paint file appears.
        manager.add("1001", paid, 3);
        manager.onStartTaskers("1001");
        assertTrue(ReaderHost.runUntil(() -> manager.getDownLoadInfo("1001", 4).downloadStatus == 2, 10000));
        assertFalse(new File(PATH.getPaintPath("1001", "4")).exists());
        manager.quit("1001");
    }

    @Test
    public void pausingStartingOrCancellingAllWhileAnotherThreadAsksTheManagerBothGoOn() throws Exception {
        DownloadTaskManager manager = DownloadTaskManager.getInstance();
        // Each all-books call is tried in turn, each after pausing book 1001.
        for (Runnable all : new Runnable[]{manager::onPauseAll, manager::doOnStartAll, manager::onCancelAll}) {
            manager.onPause("1001");
            Thread asking = new Thread(() -> {
                synchronized (manager) { // a manager call on its way, which then looks at the tasks
                    // The all-books call runs on its own thread while this thread holds the
                    // manager's monitor; the spin waits until that thread is BLOCKED before this
                    // thread calls the manager again.
                    Thread allThread = new Thread(all);
                    allThread.setDaemon(true);
                    allThread.start();
                    while (allThread.getState() != Thread.State.BLOCKED) {
                        Thread.yield();
                    }
                    // This query must return while the other thread waits on the monitor; if it
                    // does not, the asking thread is still alive after the five-second join.
                    manager.getNoneFinishTasks("1001");
                }
            });
            // Daemon threads keep a stuck pair from holding the JVM open; the isAlive assertion
            // fails the test instead of hanging it.
            asking.setDaemon(true);
            asking.start();
            asking.join(5000);
            assertFalse(asking.isAlive());
        }
    }

    /**
     * Collects the statuses of chapters 1 to 3 of book 1001 in the form Arrays.toString gives, for
     * example "[1, 3, 3]", so one assertion compares all three.
     */
    private static String statuses(DownloadTaskManager manager) {
        int[] status = new int[3];
        for (int chapter = 1; chapter <= 3; chapter++) {
            status[chapter - 1] = manager.getDownLoadInfo("1001", chapter).downloadStatus;
        }
        return Arrays.toString(status);
    }
}
