package com.torbedor.cartoonreader;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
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

    public ReaderHost(String bookId, int chapterId, int pageId) {
        startServer();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityCartoon.class)
                .putExtra("cartoonId", bookId).putExtra("paintId", chapterId).putExtra("pageId", pageId);
        controller = Robolectric.buildActivity(ActivityCartoon.class, intent).setup();
        activity = controller.get();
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
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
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

    public File saveScreen(String name) throws java.io.IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
