package com.torbedor.cartoonreader;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbedor.cartoonreader.ui.ActivityCartoon;
import com.torbedor.cartoonreader.view.CartoonPageView;
import com.torbedor.server.ContentServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host app's part, and no more: starts the content server replacement, opens the reader the way the host
 * does (an Intent for ActivityCartoon with cartoonId, paintId, pageId), runs the main looper, and reads the screen.
 */
public class ReaderHost {
    public final ActivityController<ActivityCartoon> controller;
    public final ActivityCartoon activity;
    /** The reader the display shows: runUntil draws its frames. */
    private static ReaderHost shown;

    public ReaderHost(String bookId, int chapterId, int pageId) {
        this(intent(bookId, chapterId, pageId));
    }

    public ReaderHost(Intent intent) {
        this(intent, () -> { });
    }

    /** Opens the reader; afterCreate runs once onCreate has returned, before the reader's first answers arrive. */
    public ReaderHost(Intent intent, Runnable afterCreate) {
        startServer();
        controller = Robolectric.buildActivity(ActivityCartoon.class, intent).create();
        afterCreate.run();
        controller.start().postCreate(null).resume().visible().topActivityResumed(true);
        activity = controller.get();
        shown = this;
    }

    /** The Intent the host opens a book with. */
    public static Intent intent(String bookId, int chapterId, int pageId) {
        return new Intent(RuntimeEnvironment.getApplication(), ActivityCartoon.class)
                .putExtra("cartoonId", bookId).putExtra("paintId", chapterId).putExtra("pageId", pageId);
    }

    /**
     * Robolectric gives each test a new Application but keeps the classes loaded: clear the reader's and the host's
     * process-wide state, as a new host process would start without it.
     */
    public static void freshProcess() {
        for (Class<?> c : new Class<?>[]{com.torbedor.cartoonreader.download.DownloadHeadManager.class,
                com.torbedor.cartoonreader.download.DownloadTaskManager.class, com.torbedor.cartoonreader.download.PaintHeadCache.class,
                com.torbedor.cartoonreader.fee.FeeManager.class, com.torbedor.cartoonreader.config.ReadConfigHolder.class,
                com.torbedor.cartoonreader.util.ChapterUnlockManager.class, com.torbedor.cartoonreader.util.AutoBookStatus.class,
                com.torbedor.cartoonreader.util.CartoonUtil.class, com.torbedor.cartoonreader.util.CartoonUtils.class,
                com.torbedor.cartoonreader.util.PopupHelper.class, com.torbedor.cartoonreader.util.ReadEventReporter.class,
                com.torbedor.ireadercartoon.tortazo.TortaZoManager.class, com.torbedor.ireadercartoon.tortazo.BKManager.class,
                com.torbedor.utils.Util.class}) {
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (java.lang.reflect.Modifier.isStatic(m) && !java.lang.reflect.Modifier.isFinal(m)) {
                    Class<?> t = f.getType();
                    org.robolectric.util.ReflectionHelpers.setStaticField(c, f.getName(), !t.isPrimitive() ? null
                            : t == boolean.class ? (Object) false : t == long.class ? (Object) 0L : (Object) 0);
                }
            }
        }
    }

    public static void startServer() {
        try {
            ContentServer.start();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper (and lets the worker threads answer) until the condition holds or the time is up. */
    public static boolean runUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            if (shown != null && !shown.activity.isDestroyed()) {
                shown.frames(16);
            } else {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    public boolean waitForFirstPage() {
        return runUntil(() -> !shownPages().isEmpty(), 20000);
    }

    /** The page views of the current reading mode that show a page image. */
    public List<CartoonPageView> shownPages() {
        List<CartoonPageView> shown = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), shown);
        return shown;
    }

    private static void collect(View view, List<CartoonPageView> out) {
        if (view instanceof CartoonPageView && view.isShown() && ((CartoonPageView) view).getPageBitmap() != null) {
            out.add((CartoonPageView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The info bar's chapter text: "<chapter name> (<page>/<pages>)". */
    public String infoText() {
        return ((TextView) activity.findViewById(R.id.cartoon_bottom_info_chapter_tv)).getText().toString();
    }

    public String describe() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return "chapter and page: " + infoText()
                + "\npages loaded: " + shownPages().size()
                + "\ntoast: " + ShadowToast.getTextOfLatestToast()
                + "\ndialog: " + (dialog != null && dialog.isShowing() ? shadowOf(dialog).getTitle() : "none");
    }

    /** Draws the screen, as the display does on each frame. */
    public Bitmap screen() {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        return bitmap;
    }

    public File saveScreen(String name) throws java.io.IOException {
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            screen().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A finger on the screen: down at the first point, moved through the others, up at the last. */
    public void touch(float... xy) {
        View decor = activity.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            decor.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, xy[i], xy[i + 1], 0));
            frames(16);
        }
    }

    /** Lets the given time pass on the main looper, drawing the screen each frame as the display does. */
    public void frames(long millis) {
        for (long t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            screen();
        }
    }

    /** A tap, and the time for the reader to take it as a single tap. */
    public void tap(float x, float y) {
        touch(x, y, x, y);
        frames(400);
    }

    /** A click, and the time a user takes before the next one. */
    public void click(View view) {
        view.performClick();
        frames(600);
    }

    /** For runUntil conditions that act until the screen shows the result: a touch, then false. */
    public boolean touchFalse(float... xy) {
        touch(xy);
        return false;
    }

    /** The first view, depth first from v, that meets the condition. */
    public static View find(View v, java.util.function.Predicate<View> p) {
        if (p.test(v)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), p);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    /** The last reader opened leaves as when the user goes back, so its worker threads answer no later reader. */
    public static void leaveShown() {
        if (shown != null && !shown.activity.isFinishing()) {
            shown.activity.exitReader();
        }
        // answers already on their way still reach this reader, not the next one
        runUntil(() -> false, 500);
        shown = null;
    }
}
