/*
 * Shows a cartoon's chapter list. onCreate reads the cartoon id, book name and reading chapter
 * from the intent, builds a list view with a loading overlay, and starts a CartoonPaintListThread.
 * The thread's listener only posts the result as a message, and handleMessage passes loaded lists
 * to showPaints. showPaints fills the adapter in the saved sort order and scrolls to the reading
 * chapter, or shows an error view whose text restarts the load. The toolbar menu flips the saved
 * sort order and reverses the list in place. Tapping a row opens that chapter and closes this
 * screen.
 */
package com.torbedor.cartoonreader.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torbedor.base.APP;
import com.torbedor.cartoonreader.R;
import com.torbedor.cartoonreader.download.CartoonPaint;
import com.torbedor.cartoonreader.download.ParserPaints;
import com.torbedor.cartoonreader.download.PaintHeadCache;
import com.torbedor.cartoonreader.fee.FeeManager;
import com.torbedor.cartoonreader.listener.PaintListListener;
import com.torbedor.cartoonreader.ui.adapter.AdapterChapters;
import com.torbedor.cartoonreader.util.CartoonPaintListThread;
import com.torbedor.cartoonreader.util.CartoonUtil;
import com.torbedor.cartoonreader.util.CartoonUtils;
import com.torbedor.cartoonreader.util.CommonUtil;
import com.torbedor.utils.STR;

import java.util.Collections;
import java.util.List;

public class ActivityCartoonChapters extends ActivityCartoonBase {
    private String cartoonId;
    private String bookName;
    private AdapterChapters adapter;
    /**
     * Bundle.getInt gives 0 when the extra is absent, so no row is matched unless a chapter has id
     * 0.
     */
    private int readingChapterId;
    private ListView listView;
    private View loadingView;

    private void hideLoadingView() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cartoon_chapter_layout);
        // Must run before initViews, because the adapter is built with readingChapterId.
        readIntentExtras(getIntent());
        initViews();
        showLoadingView();
        // The same options are used by the retry in showEmptyView. Results come back through
        // paintListListener.
        CartoonPaintListThread cartoonPaintListThread = new CartoonPaintListThread(new CartoonPaintListThread
                .PaintListOptions(true, false, cartoonId));
        cartoonPaintListThread.setCartoonPaintListListener(paintListListener);
        cartoonPaintListThread.start();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        readIntentExtras(intent);
        adapter.setReadingChapterId(readingChapterId);
        adapter.notifyDataSetChanged();
        selectReadingChapter();
    }

    /**
     * Scrolls to the reading chapter's row, one third of the list's measured height below the top;
     * to the top when no chapter matches readingChapterId.
     */
    private void selectReadingChapter() {
        int position = 0;
        for (int index = 0; index < adapter.getCount(); index++) {
            if (readingChapterId == adapter.getItem(index).mPaintId) {
                position = index;
                break;
            }
        }
        // Example: a list measured at 1200 px places the row 400 px from the top. Before the list
        // is measured the height is 0, so the row sits at the top.
        listView.setSelectionFromTop(position, listView.getMeasuredHeight() / 3);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinds the visible rows on each resume without reloading the chapters.
        adapter.notifyDataSetChanged();
    }

    private void initViews() {
        FrameLayout root = findViewById(R.id.chapters_root_view);
        listView = new ListView(getApplicationContext());
        loadingView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.loading_anim_layout, null);
        listView.setCacheColorHint(0);
        listView.setSelector(new ColorDrawable(0));
        listView.setCacheColorHint(0);
        listView.setSelector(new ColorDrawable(0));
        listView.setVerticalScrollBarEnabled(false);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.color_common_divider_line)));
        listView.setDividerHeight(1);
        listView.setVerticalScrollBarEnabled(false);
        listView.setHorizontalScrollBarEnabled(false);
        listView.setScrollingCacheEnabled(false);
        listView.setFadingEdgeLength(0);
        listView.setScrollbarFadingEnabled(false);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Sets the ready flag, opens the tapped chapter by its cartoon and paint ids with
                // 1 as the third argument, and records a fee-manager key. It then finishes this
                // list.
                CartoonUtil.sReady = true;
                CartoonPaint paint = adapter.getItem(position);
                CartoonUtil.openCartoon(Integer.parseInt(paint.mCartoonId), paint.mPaintId, 1);
                FeeManager.getInstance().setPk("CLI_chapter_click", "chapList");
                finish();
            }
        });
        adapter = new AdapterChapters(getApplicationContext(), readingChapterId);
        listView.setAdapter(adapter);
        // The loading view is added after the list, so it is drawn over it.
        root.addView(listView);
        root.addView(loadingView);
    }

    private void showEmptyView() {
        loadingView.findViewById(R.id.layout_loading_container).setVisibility(View.VISIBLE);
        loadingView.findViewById(R.id.layout_loading_anim).setVisibility(View.GONE);
        ImageView emptyImg = loadingView.findViewById(R.id.loading_anim_image);
        TextView emptyText = loadingView.findViewById(R.id.loading_anim_txt);
        emptyImg.setVisibility(View.VISIBLE);
        emptyImg.setImageResource(R.drawable.cartoon_chapter_error_prompt);
        String str = getResources().getString(R.string.message_network_error);
        SpannableStringBuilder builder = new SpannableStringBuilder(str);
        ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.parseColor("#e8554d"));
        // Only the text after the first comma is coloured, so for a message "A,B" only B turns
        // red. With no comma, indexOf returns -1 and the span covers the whole message.
        builder.setSpan(redSpan, str.indexOf(',') + 1, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        emptyText.setText(builder);
        emptyText.setVisibility(View.VISIBLE);
        // Tapping the text starts a new load thread with the same options and the same listener.
        emptyText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showLoadingView();
                CartoonPaintListThread cartoonPaintListThread = new CartoonPaintListThread(new CartoonPaintListThread
                        .PaintListOptions(true, false, cartoonId));
                cartoonPaintListThread.setCartoonPaintListListener(paintListListener);
                cartoonPaintListThread.start();
            }
        });
        // The loading overlay doubles as the error view: its container is shown and the animation
        // hidden, the reverse of showLoadingView.
        loadingView.setVisibility(View.VISIBLE);
    }

    private void showLoadingView() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.findViewById(R.id.layout_loading_container).setVisibility(View.GONE);
        loadingView.findViewById(R.id.layout_loading_anim).setVisibility(View.VISIBLE);

    }

    @Override
    public void assembleToolbar() {
        // Without a book name from the intent, a fixed title is used.
        if(TextUtils.isEmpty(bookName)) {
            bookName = "漫画";
        }
        toolbar.setTitle(STR.getBookNameNoQuotation(bookName));
        // The saved sort flag picks the _r title when it is true, the same pairing
        // onToolMenuItemClick uses after a flip.
        String menuTitle = CartoonUtils.getChaptersSort(cartoonId) ? APP.getString(R.string.cartoon_chapter_sort_r) :
                APP.getString(R.string.cartoon_chapter_sort);
        toolbar.inflateMenu(R.menu.menu_cartoon_chap);
        toolbar.getMenu().findItem(R.id.menu_cartoon_sort_id).setTitle(menuTitle);
    }

    @Override
    public boolean onToolMenuItemClick(MenuItem item) {
        // Before any chapter has loaded, a tap changes nothing but is still reported as handled.
        // Otherwise the saved flag is flipped, the title set for the new value, and the adapter's
        // own list reversed in place rather than reloaded.
        List<CartoonPaint> paints = adapter == null ? null : adapter.getPaints();
        if(paints != null && paints.size() > 0) {
            boolean chaptersSort = CartoonUtils.getChaptersSort(cartoonId);
            CartoonUtils.saveChaptersSort(cartoonId, !chaptersSort);
            item.setTitle(chaptersSort ? R.string.cartoon_chapter_sort : R.string.cartoon_chapter_sort_r);
            if(paints.size() > 0) {
                Collections.reverse(adapter.getPaints());
                adapter.notifyDataSetChanged(adapter.getPaints());
            }
        }
        return true;
    }

    /**
     * 读取传入的intent参数
     */
    private void readIntentExtras(Intent intent) {
        // A null intent or an intent without extras leaves all three fields as they were.
        Bundle bundle = intent == null ? null : intent.getExtras();
        if(bundle != null) {
            cartoonId = bundle.getString("cartoonId");
            bookName = bundle.getString("bookName");
            readingChapterId = bundle.getInt("readingChapterId");
        }
    }

    /**
     * 展示章节列表
     * @param parserPaints 解析的章节列表
     */
    private void showPaints(ParserPaints parserPaints) {
        // Hides the overlay first; showEmptyView shows it again when the list is empty. A loaded
        // cartoon name replaces the toolbar title. The list is reversed when the saved sort flag
        // is true, before the adapter gets it and the list scrolls to the reading chapter.
        hideLoadingView();
        if(parserPaints != null && parserPaints.mCartoonName != null) {
            toolbar.setTitle(STR.getBookNameNoQuotation(parserPaints.mCartoonName));
        }
        List<CartoonPaint> paints = parserPaints == null ? null : parserPaints.getPaints();
        if(paints != null && paints.size() > 0) {
            if(CartoonUtils.getChaptersSort(cartoonId)) {
                Collections.reverse(paints);
            }
            adapter.notifyDataSetChanged(paints);
            selectReadingChapter();
        } else {
            showEmptyView();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean flag = false;
        switch (msg.what) {
            // 910008 and 910009 carry a loaded list and fall through to be marked handled. 910010
            // is consumed without touching the views, so the loading overlay stays. Other codes go
            // to the base class.
            case 910008:
            case 910009:
                showPaints((ParserPaints) msg.obj);
                // fall through
            case 910010:
                flag = true;
                break;
        }
        return flag || super.handleMessage(msg);
    }

    /**
     * Maps each listener type to a message code: 1 to 910010, 2 to 910009 and 4 to 910008. Before
     * the last two it initialises PaintHeadCache for this cartoon. Any other type posts nothing.
     */
    private final PaintListListener paintListListener = new PaintListListener() {
        @Override
        public void onEventCartoonPaintList(int type, ParserPaints paints, String errMsg) {
            switch(type) {
                case 1:
                    CommonUtil.sendMessage(910010, paints);
                    break;
                case 2:
                    PaintHeadCache.getInstance().init(cartoonId);
                    CommonUtil.sendMessage(910009, paints);
                    break;
                case 4:
                    PaintHeadCache.getInstance().init(cartoonId);
                    CommonUtil.sendMessage(910008, paints);
                    break;
            }
        }
    };
}
