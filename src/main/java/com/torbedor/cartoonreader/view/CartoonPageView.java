/*
 * Shows one reader page: a zoomable page image, a loading layout with a refresh button and
 * progress bar, a page-number label, a sale view and a cover layer. A loading flag is set by
 * startLoading and cleared by setImageBitmap and loadError. The progress bar appears only while
 * loading, while this view is visible, and while the last Observer notification said the page is
 * on screen. The refresh button asks the ReloadListener to reload either the whole chapter or the
 * page stored in the view tag. A null or recycled bitmap is handled as a load error.
 */
package com.torbedor.cartoonreader.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbedor.cartoonreader.R;
import com.torbedor.cartoonreader.bean.CartoonParserFee;
import com.torbedor.cartoonreader.reader.CartoonBookSession;
import com.torbedor.cartoonreader.reader.CartoonPaintHead;
import com.torbedor.cartoonreader.util.CartoonUtil;

import java.util.Observable;
import java.util.Observer;

public class CartoonPageView extends RelativeLayout implements Observer {
    private ImageView coverView;
    private ImageView refreshButton;
    private LinearLayout loadingLayout;
    private ZoomImageView pageImage;
    private CartoonSaleView saleView;
    private TextView pageNumberText;
    private MaterialProgressBar progressBar;

    /**
     * Black paint used to fill the padding strips above and below the children.
     */
    private Paint backgroundPaint;
    private ReloadListener reloadListener;
    private int chapterId;
    private boolean loading;
    /**
     * Starts true, so the progress bar can appear before any observer notification arrives.
     */
    private boolean visibleOnScreen = true;

    public CartoonPageView(Context context) {
        super(context);
        initView(context);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int top = getPaddingTop();
        int bottom = getPaddingBottom();

        // The padding strips are painted before the children are drawn, so the page content draws
        // over the black while the padded areas stay black.
        if (top > 0) {
            canvas.drawRect(0, 0, getWidth(), top, backgroundPaint);
        }
        if (bottom > 0) {
            canvas.drawRect(0, getHeight() - bottom, getWidth(), getHeight(), backgroundPaint);
        }
        super.dispatchDraw(canvas);
    }

    public View getCartoonImageView() {
        return pageImage;
    }

    public int getChapterId() {
        return chapterId;
    }

    public Bitmap getPageBitmap() {
        return pageImage.getBitmap();
    }

    public boolean isSaleViewShow() {
        return saleView != null && saleView.getVisibility() == View.VISIBLE;
    }

    public boolean isShowCoverBg() {
        return getVisibility() == View.VISIBLE && coverView.getVisibility() == View.VISIBLE;
    }

    public void loadChapter(int chapterId, boolean showProgress) {
        this.chapterId = chapterId;
        // Hides the old page number until loadPage supplies a new one.
        pageNumberText.setVisibility(View.INVISIBLE);
        if (showProgress) {
            startLoading();
        }
    }

    public void loadError() {
        loading = false;
        // Replaces the image with the page background color, so no stale page stays on screen
        // behind the refresh button.
        pageImage.setImageResource(R.color.cartoon_page_bg);
        // The refresh button becomes clickable again here, after startLoading disabled it.
        refreshButton.setClickable(true);
        refreshButton.setBackgroundResource(R.drawable.cartoon_refresh_selector);
        refreshButton.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(VISIBLE);
        progressBar.clearAnimation();
        progressBar.setVisibility(GONE);
        saleView.setVisibility(GONE);
    }

    @SuppressLint("SetTextI18n")
    public void loadPage(CartoonPaintHead.CartoonPage page) {
        if (page == null) {
            return;
        }
        // Concatenating with an empty string turns the page id into its text form.
        pageNumberText.setText(page.pageId + "");
        pageNumberText.setVisibility(View.VISIBLE);

        pageImage.setPadding(0, 0, 0, 0);
        startLoading();
    }

    public void onConfigChanged() {
        if (pageImage != null) {
            pageImage.onConfigChanged();
        }
    }

    public void performRefreshClick() {
        refreshButton.performClick();
    }

    public void setGestureEnable(boolean mGestureEnable) {
        pageImage.setGestureEnable(mGestureEnable);
    }

    public void setImageBitmap(Bitmap bitmap) {
        loading = false;
        // A missing or recycled bitmap cannot be drawn, so it goes down the error path and the
        // refresh button is shown instead.
        if (bitmap == null || bitmap.isRecycled()) {
            loadError();
            return;
        }
        // Removes the refresh icon while the loaded page is displayed.
        refreshButton.setBackground(null);
        loadingLayout.setVisibility(INVISIBLE);
        pageImage.setImageBitmap(bitmap);
        progressBar.setVisibility(GONE);
        saleView.setVisibility(GONE);
    }

    public void setReloadListener(ReloadListener reloadListener) {
        this.reloadListener = reloadListener;
    }

    public void showSaleView(CartoonBookSession paintSession, CartoonParserFee cartoonParserInfo) {
        // Does nothing without fee info, or when a live page bitmap is already shown, so a loaded
        // page is not replaced by the sale prompt.
        if (cartoonParserInfo == null || (getPageBitmap() != null && !getPageBitmap().isRecycled())) {
            return;
        }

        refreshButton.setVisibility(View.GONE);
        loadingLayout.setVisibility(GONE);
        progressBar.setVisibility(View.GONE);
        coverView.setVisibility(VISIBLE);
        saleView.setVisibility(VISIBLE);
        if (pageImage != null) {
            // Tells the image view that the sale view is showing.
            pageImage.setSaleViewVisible(true);
        }
        saleView.setData(paintSession, cartoonParserInfo);
    }

    @Override
    public void update(Observable arg0, Object arg1) {
        if (arg1 != null) {
            // The notification argument is cast to Boolean. A null argument is ignored, and any
            // other type would throw ClassCastException.
            visibleOnScreen = (Boolean) arg1;
            showProgressIfNeeded();
        }
    }

    public void updateVisibleOnScreen(boolean visibleOnScreen) {
        if (pageImage != null) {
            pageImage.updateVisibleOnScreen(visibleOnScreen);
        }
    }

    private void initView(Context context) {
        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.BLACK);

        View.inflate(context, R.layout.cartoon_viewpager_item, this);
        loadingLayout = findViewById(R.id.cartoon_page_loading_layout);
        pageNumberText = findViewById(R.id.cartoon_viewpager_item_position_tv);
        refreshButton = findViewById(R.id.cartoon_loading_view);
        pageImage = findViewById(R.id.cartoon_viewpager_item_iv);
        pageImage.setSaleViewVisible(false);
        progressBar = findViewById(R.id.cartoon_progress);

        // Semi-transparent cover layer shown behind the sale view
        LayoutParams imageParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        coverView = new ImageView(context);
        coverView.setAlpha(0.85f);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        coverView.setLayoutParams(imageParams);
        addView(coverView);

        saleView = findViewById(R.id.cartoon_sale_view);
        refreshButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page comes from the view tag under tag_key, which this class never sets, so
                // it can be null here.
                CartoonPaintHead.CartoonPage page = (CartoonPaintHead.CartoonPage) getTag(R.id.tag_key);
                if (reloadListener != null) {
                    // Nothing happens without a listener. With one, the loading state starts
                    // before the reload request is made.
                    startLoading();
                    // A page that the helper marks as a loading placeholder triggers a reload of
                    // the whole chapter; any other page reloads alone.
                    if (CartoonUtil.isLoadingPage(page)) {
                        reloadListener.onReloadChapter(chapterId);
                    } else {
                        reloadListener.onReloadPage(page);
                    }
                }
            }

        });
    }

    private void showProgressIfNeeded() {
        // The isShown check avoids setting visibility again once the bar is already displayed.
        if (loading && getVisibility() == VISIBLE && visibleOnScreen && !progressBar.isShown()) {
            progressBar.setVisibility(VISIBLE);
        }
    }

    public interface ReloadListener {
        /**
         * 重新加载整个章节
         *
         * @param chapterId
         */
        public void onReloadChapter(int chapterId);

        /**
         * 重新加载页
         *
         * @param loadPage 待加载页
         */
        public void onReloadPage(CartoonPaintHead.CartoonPage loadPage);
    }

    public CartoonPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Sets the flag before showProgressIfNeeded so that check sees it. It then clears the image
     * and disables the refresh button until loadError makes it clickable again.
     */
    private void startLoading() {
        loading = true;
        showProgressIfNeeded();
        pageImage.setImageBitmap(null);
        refreshButton.setClickable(false);
        loadingLayout.setVisibility(VISIBLE);
        saleView.setVisibility(GONE);
    }
}
