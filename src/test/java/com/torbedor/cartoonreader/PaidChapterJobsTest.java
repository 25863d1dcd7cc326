/*
 * Opens paid chapter 4 of book 1001 through ReaderHost and works each paid-chapter path against
 * the content server: the sale view with its shop WebView, the JSON commands the shop page sends
 * through the TorbeDorJS bridge, the order call, the ad unlock offer and the read events the
 * reader records. Commands reach the bridge by reflection, as the page's script would, and results
 * are read from the WebView shadow's last loaded URL, ChapterUnlockManager's auto-buy flag, the
 * book's database row, toasts and SensorEventUtil's event list. Event checks first note the list's
 * size, so lastEvent looks only at events the test itself produced.
 */
package com.torbedor.cartoonreader;

import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbedor.cartoonreader.ui.ActivityCartoon;
import com.torbedor.cartoonreader.util.ChapterUnlockManager;
import com.torbedor.cartoonreader.util.RewardTaskState;
import com.torbedor.cartoonreader.view.dialog.FeeFragmentDialog;
import com.torbedor.cartoonreader.web.FeeWebFragment;
import com.torbedor.base.web.IJavascriptAction;
import com.torbedor.plugin.module.idriver.Callback;
import com.torbedor.server.ContentServer;
import com.torbedor.utils.dao.DBAdapter;
import com.torbedor.utils.event.SensorEventUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The paid-chapter jobs (sale view, shop bridge, order, ad unlock offer, read events), from the reader the host opens. */
public class PaidChapterJobsTest extends ReaderTest {

    /** Opens the reader on paid chapter 4 of book 1001 and waits for the sale view with its cover. */
    private static ReaderHost openSaleView() {
        // The wait needs both the sale view shown and its cover drawable set, so a view shown
        // before its image arrives does not pass.
        ReaderHost host = new ReaderHost("1001", 4, 1);
        assertTrue(ReaderHost.runUntil(() -> host.activity.findViewById(R.id.cartoon_sale_view).isShown()
                && ((ImageView) host.activity.findViewById(R.id.iv_cover)).getDrawable() != null, 20000));
        return host;
    }

    /** Calls TorbeDorJS.do_command the way the shop page's script does. */
    private static void command(ShadowWebView page, String json) throws Exception {
        // The object registered under TorbeDorJS on the shadow; do_command is looked up on its
        // runtime class and made accessible so the reflective call works whatever that class's
        // visibility.
        Object bridge = page.getJavascriptInterface("TorbeDorJS");
        Method doCommand = bridge.getClass().getMethod("do_command", String.class);
        doCommand.setAccessible(true);
        doCommand.invoke(bridge, json);
        // A condition that never holds runs the looper for the full 400 ms, so any reply posted to
        // the main thread has landed before the caller asserts.
        ReaderHost.runUntil(() -> false, 400);
    }

    /**
     * Walks the event list backwards down to index from, so the newest matching event wins;
     * returns null when none of that name was recorded since from.
     */
    private static JSONObject lastEvent(String name, int from) {
        List<Pair<String, JSONObject>> events = SensorEventUtil.getEvents();
        for (int i = events.size() - 1; i >= from; i--) {
            if (events.get(i).first.equals(name)) {
                return events.get(i).second;
            }
        }
        return null;
    }

    @Test
    public void paidChapterShowsSaleViewAndShopBridgeDoesEachPartButPaysNothing() throws Exception {
        // Events already recorded before the reader opens are skipped by every lookup below.
        int from = SensorEventUtil.getEvents().size();
        ReaderHost host = openSaleView();
        ShadowWebView page = shadowOf((WebView) host.activity.findViewById(R.id.fl_web));
        String shop = page.getLastLoadedUrl();
        // The shop URL ends with the book and chapter parameters of the opened chapter.
        assertTrue(shop, shop.contains("/cartoon/shop?") && shop.endsWith("&book_id=1001&chapter_id=4"));
        // Text that is not JSON is dropped: the page loads nothing new.
        command(page, "not json");
        assertEquals(shop, page.getLastLoadedUrl());

        // A callback is answered by loading a javascript: URL that calls the named function with a
        // boolean; here it is true.
        command(page, "{\"Action\":\"getAutoBuyConfig\",\"Data\":{\"callbackName\":\"onAuto\"}}");
        assertEquals("javascript:onAuto(true)", page.getLastLoadedUrl());
        // Asking for the pay page with needAmount 30 is answered false, so no payment takes place.
        command(page, "{\"Action\":\"jumpToPayPage\",\"Data\":{\"callbackName\":\"onPaid\"},\"Extend\":{\"needAmount\":\"30\"}}");
        assertEquals("javascript:onPaid(false)", page.getLastLoadedUrl());
        // Login loads nothing, so the shop URL is still the last one loaded.
        command(page, "{\"Action\":\"Login\",\"Data\":{}}");
        assertEquals(shop, page.getLastLoadedUrl());
        // setAutoBuyConfig with false clears the flag; payButtonClick with its checkbox ticked
        // then sets it again.
        command(page, "{\"Action\":\"setAutoBuyConfig\",\"Data\":{\"status\":false}}");
        assertFalse(ChapterUnlockManager.instance().isUserAutoBuy());
        command(page, "{\"Action\":\"payButtonClick\",\"Data\":{\"checkBoxStatus\":true}}");
        assertTrue(ChapterUnlockManager.instance().isUserAutoBuy());
        // BuryPoint records an event named by Extend, adding page_key and cid from the reader and
        // bookInfo parsed from the JSON string inside Data.
        command(page, "{\"Action\":\"BuryPoint\",\"Data\":{\"bookInfo\":\"[{\\\"book_id\\\":\\\"1001\\\"}]\"},\"Extend\":\"chapter_buy_click\"}");
        JSONObject click = lastEvent("chapter_buy_click", from);
        assertEquals("1001", click.getString("page_key"));
        assertEquals(4, click.getInt("cid"));
        assertEquals("1001", click.getJSONArray("bookInfo").getJSONObject(0).getString("book_id"));

        // The page claims the chapter paid: the auto-buy choice is kept for the book, the chapter reloads and stays locked.
        View sale = host.activity.findViewById(R.id.cartoon_sale_view);
        command(page, "{\"Action\":\"chapterPaySuccess\",\"Data\":{}}");
        // mAutoOrder in the book row reads 1 right after the command.
        assertEquals(1, DBAdapter.getInstance().queryBookById(1001).mAutoOrder);
        assertTrue(ReaderHost.runUntil(sale::isShown, 10000));
        assertTrue(host.shownPages().isEmpty());
    }

    @Test
    public void feeDialogAndFeeWebFragmentServeTheHost() {
        // A free chapter is enough: the dialog and the fragment only need a host activity and its
        // fragment manager.
        ReaderHost host = new ReaderHost("1001", 1, 1);
        View[] created = new View[1];
        FeeFragmentDialog dialog = new FeeFragmentDialog();
        // The one-element array lets the lambda hand out the view the dialog creates.
        dialog.setFeeDialogListener(view -> created[0] = view);
        dialog.show(host.activity.getSupportFragmentManager(), "fee");
        // show commits asynchronously, so the looper runs until the listener has fired.
        ReaderHost.runUntil(() -> created[0] != null, 2000);
        assertEquals(R.id.fl_out, created[0].getId());
        assertTrue(dialog.getDialog().isShowing());

        // An empty implementation, enough to check by identity that the fragment registers the
        // given object as TorbeDorJS.
        IJavascriptAction action = new IJavascriptAction() { };
        FeeWebFragment fragment = new FeeWebFragment();
        fragment.setIJavascriptAction(action);
        android.os.Bundle args = new android.os.Bundle();
        args.putString("url", "http://127.0.0.1/cartoon/shop");
        fragment.setArguments(args);
        // commitNow creates the fragment's view at once, so its WebView can be read right after.
        host.activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The fragment's root view is the WebView, loaded with the url argument.
        ShadowWebView web = shadowOf((WebView) fragment.getView());
        assertEquals("http://127.0.0.1/cartoon/shop", web.getLastLoadedUrl());
        assertEquals(action, web.getJavascriptInterface("TorbeDorJS"));
    }

    @Test
    public void orderIsRefusedForWantOfBalanceAndTheReaderSaysSo() {
        ReaderHost host = openSaleView();
        // The content server refuses the order, and the reader shows the refusal text as a toast.
        host.activity.executeBuy();
        assertTrue(ReaderHost.runUntil(() -> "余额不足，请先充值".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // A further 1.5 s lets any late reload run; the sale view must still be up, no page shown,
        // and mAutoOrder in the book row must read -1.
        ReaderHost.runUntil(() -> false, 1500);
        assertTrue(host.activity.findViewById(R.id.cartoon_sale_view).isShown());
        assertTrue(host.shownPages().isEmpty());
        assertEquals(-1, DBAdapter.getInstance().queryBookById(1001).mAutoOrder);
    }

    @Test
    public void adUnlockOfferShowsPriceAndDownloadProgressButGrantsNoReward() throws Exception {
        // Opened with the extra isFromTF added to the host's Intent; the test waits until the
        // offer view shows non-empty text.
        ReaderHost host = new ReaderHost(ReaderHost.intent("1001", 4, 1).putExtra("isFromTF", true));
        ActivityCartoon reader = host.activity;
        TextView offer = reader.findViewById(R.id.fee_button_app_task_tv);
        assertTrue(ReaderHost.runUntil(() -> offer.isShown() && offer.getText().length() > 0, 20000));
        assertEquals("安装应用送90漫豆,白看3话", offer.getText().toString());
        // One second of looper time passes before the click, with no real waiting.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // Clicking moves the offer to its waiting text; two seconds later the sale view is still
        // up and no toast has appeared, so no reward was granted.
        offer.performClick();
        assertTrue(offer.getText().toString(), ReaderHost.runUntil(() -> "等待安装....".equals(offer.getText().toString()), 5000));
        ReaderHost.runUntil(() -> false, 2000);
        assertTrue(reader.findViewById(R.id.cartoon_sale_view).isShown());
        assertNull(ShadowToast.getTextOfLatestToast());

        // The reward countdown ends while the reader is paused: the next resume asks the ad side for it once, no more.
        ChapterUnlockManager unlock = ChapterUnlockManager.instance();
        host.controller.pause();
        // downloadHelper's progress is set to 5 by reflection and the delayed-reward flag set
        // while the reader is paused, so resume is the first point at which it can act on them.
        ReflectionHelpers.<RewardTaskState>getField(unlock, "downloadHelper").setProcess(5);
        unlock.setDelayRewardChapters(true);
        host.controller.resume();
        // That first resume shows the no-reward toast; the toast count taken right after must not
        // grow across another pause and resume.
        assertTrue(ReaderHost.runUntil(() -> "未获得奖励".equals(ShadowToast.getTextOfLatestToast()), 2000));
        int toasts = ShadowToast.shownToastCount();
        host.controller.pause().resume();
        ReaderHost.runUntil(() -> false, 500);
        assertEquals(toasts, ShadowToast.shownToastCount());

        // The ad side offers the download again and the price request fails: the offer falls back on the main thread.
        ContentServer.stop();
        // The finally block restarts the server so the later steps in this test find it running.
        try {
            Bundle offerAgain = new Bundle();
            offerAgain.putString("transact_command", "command_response_ad");
            offerAgain.putInt("param_ad_type", 0);
            // The private-reach callback is obtained by reflection and handed a bundle with the
            // command and ad type the ad side would send.
            ReflectionHelpers.<Callback>callInstanceMethod(unlock, "getAdCallback").onReply(offerAgain);
            Thread.sleep(1000); // the refused request has answered on its own thread by now
            // The fallback is posted to the main thread, so until the looper runs the text still
            // reads the waiting text.
            assertEquals("等待安装....", offer.getText().toString());
            assertTrue(ReaderHost.runUntil(() -> "安装应用白看3话".equals(offer.getText().toString()), 3000));
        } finally {
            ReaderHost.startServer();
        }

        // The ad side reports that the app's download failed: the offer says so, not that it waits for the install.
        Bundle failed = new Bundle();
        // A download update of value 5 goes through the same callback; the offer must leave the
        // waiting text and downloadHelper must report the download failed.
        failed.putString("transact_command", "command_app_download_update");
        failed.putInt("param_app_download_update", 5);
        ReflectionHelpers.<Callback>callInstanceMethod(unlock, "getAdCallback").onReply(failed);
        ReaderHost.runUntil(() -> false, 300);
        assertTrue(offer.getText().toString(), offer.getText().toString().startsWith("安装应用送你"));
        assertTrue(ReflectionHelpers.<RewardTaskState>getField(unlock, "downloadHelper").isDownloadFail());
    }

    @Test
    public void readEventsCarryTheirFields() throws Exception {
        // Only events recorded after this point are searched.
        int from = SensorEventUtil.getEvents().size();
        ReaderHost host = openSaleView();
        // On opening, enter_read_page carries the book as page_key, the chapter as a string cid
        // and is_autobuy "1"; the ad hit result and the content-fetch point id are recorded as
        // well.
        JSONObject enter = lastEvent("enter_read_page", from);
        assertEquals("1001", enter.getString("page_key"));
        assertEquals("4", enter.getString("cid"));
        assertEquals("1", enter.getString("is_autobuy"));
        assertEquals("1", lastEvent("ad_unlockchapter_hitresult", from).getString("hitResult"));
        assertEquals("2100", lastEvent("get_read_content", from).getString("pointId"));
        // Pausing records leave_read_page with the chapter number, page index 1, is_unlock false
        // for the locked chapter and a read time that is not negative.
        host.controller.pause();
        JSONObject leave = lastEvent("leave_read_page", from);
        assertEquals("4", leave.getString("read_chapter_num"));
        assertEquals("1", leave.getString("pic_index"));
        assertFalse(leave.getBoolean("is_unlock"));
        assertTrue(leave.getLong("readtime") >= 0);
    }
}
