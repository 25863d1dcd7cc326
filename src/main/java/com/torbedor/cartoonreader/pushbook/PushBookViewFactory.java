/*
 * Builds the recommendation panels for a book: a horizontal list layout and a three-slot vertical
 * layout, each with a title, a More area and one inflated item per book. Items are filled from
 * PushBookInfo, with images loaded by Glide into 8dp rounded image views and with formatted
 * popularity text. Clicks go to ItemActionListener. An item click passes the book id. The More
 * click passes the mode, the section or tag, the first item's current_page and the static
 * currentBookId set through setCurrentBookId.
 */
package com.torbedor.cartoonreader.pushbook;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torbedor.cartoonreader.R;
import com.torbedor.cartoonreader.bean.PushBookInfo;
import com.torbedor.ui.rc.RCImageView;
import com.torbedor.utils.ContextUtils;
import com.torbedor.utils.LOG;
import com.torbedor.utils.Util;

import java.util.List;

public class PushBookViewFactory {

    /**
     * Shared by every panel built here. Both More handlers read it when clicked, not when built,
     * so a later setCurrentBookId changes what earlier panels report.
     */
    private static String currentBookId = "";

    public static View createHoriView(List<PushBookInfo> list, String targetBookName, boolean isSectionMode, String sectionOrTagId, int currentPage, final ItemActionListener listener) {
        // A null or empty list yields null instead of a view, so callers must handle a missing
        // panel.
        if (null == list || list.size() <= 0) {
            LOG.E("PushBookViewFactory", "PushBookController # createHoriView()  (null == list || list.size() <= 0)");
            return null;
        }
        LOG.E("PushBookViewFactory", "PushBookController # createHoriView() list.size(): " + list.size() + "   bookName: " + targetBookName);
        final View contentView = LayoutInflater.from(ContextUtils.getContext()).inflate(R.layout.layout_push_book_hori, null);
        final LinearLayout container = contentView.findViewById(R.id.lpbv_book_container);
        TextView tvTitle = contentView.findViewById(R.id.lpbv_title);
        tvTitle.setText(formatTitle(targetBookName));

        View btnMore = contentView.findViewById(R.id.lpbv_more_area);
        btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page to continue from is read from the first item, which PushBookModel
                // stamped with the requested page; a null first item makes the click do nothing.
                PushBookInfo bookInfo = list.get(0);
                if (null != listener && null != bookInfo) {
                    listener.onMoreClick(isSectionMode, sectionOrTagId, bookInfo.current_page, currentBookId);
                }
            }
        });

        // Each item gets full width and a 16dp top margin. Null entries are skipped, so the
        // container may hold fewer views than the list has entries.
        for (int i = 0; i < list.size(); i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.topMargin = Util.dipToPixel2(16);
            final PushBookInfo info = list.get(i);
            View itemView = createHoriItem(info);
            if (null == itemView || null == info) {
                continue;
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.onClick(info.id);
                    }
                }
            });
            container.addView(itemView, params);
        }
        return contentView;
    }

    public static View createVerticalView(List<PushBookInfo> list, String targetBookName, boolean isSectionMode, String sectionOrTagId, int currentPage, final ItemActionListener listener) {
        if (null == list || list.size() <= 0) {
            LOG.E("PushBookViewFactory", "PushBookController # createVerticalView()  (null == list || list.size() <= 0)");
            return null;
        }
        LOG.E("PushBookViewFactory", "PushBookController # createVerticalView() list.size(): " + list.size() + "   bookName: " + targetBookName);
        final View contentView = LayoutInflater.from(ContextUtils.getContext()).inflate(R.layout.layout_push_book_vertical, null);
        TextView tvTitle = contentView.findViewById(R.id.lpbv_title);
        tvTitle.setText(formatTitle(targetBookName));

        View btnMore = contentView.findViewById(R.id.lpbv_more_area);
        btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PushBookInfo bookInfo = list.get(0);
                if (null != listener && null != bookInfo) {
                    listener.onMoreClick(isSectionMode, sectionOrTagId, bookInfo.current_page, currentBookId);
                }
            }
        });

        RelativeLayout container = contentView.findViewById(R.id.lpbv_book_container);

        // Only the first three entries are placed: left, centre and right of the RelativeLayout.
        // The loop stops at index 3.
        for (int i = 0; i < list.size(); i++) {
            PushBookInfo info = list.get(i);
            View itemView = createVerticalItem(info);
            if (null != itemView && null != info) {
                // The cast requires the root of layout_push_book_vertical_item to be a
                // TouchLinearLayout, and clicks arrive through its own callback instead of
                // setOnClickListener.
                TouchLinearLayout touchLayout = (TouchLinearLayout) itemView;
                touchLayout.setClickCallback(new TouchLinearLayout.ClickListener() {
                    @Override
                    public void onClick() {
                        if (null != listener) {
                            listener.onClick(info.id);
                        }
                    }
                });
            }
            if (0 == i) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                container.addView(itemView, params);
            } else if (1 == i) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                container.addView(itemView, params);
            } else if (2 == i) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                container.addView(itemView, params);
            } else {
                break;
            }
        }
        return contentView;
    }
    public static String getCurrentBookId() {
        return currentBookId;
    }

    public static void setCurrentBookId(String currentBookId) {
        PushBookViewFactory.currentBookId = currentBookId;
    }

    /**
     * Strips 《 and 》, then cuts names longer than six characters to the first five plus an
     * ellipsis. For example, ABCDEFGH becomes 看《ABCDE...》的人还喜欢看这些. A null or empty name is
     * returned as given.
     */
    private static String formatTitle(String targetBookName) {
        String bookName = targetBookName;
        if (!TextUtils.isEmpty(targetBookName)) {
            bookName = targetBookName.replace("《", "").replace("》", "");
        }
        if (!TextUtils.isEmpty(bookName)) {
            if (bookName.length() > 6) {
                bookName = bookName.substring(0, 5) + "...";
            }
            bookName = "看《" + bookName + "》的人还喜欢看这些";
        }
        return bookName;
    }

    private static View createHoriItem(PushBookInfo bookInfo) {
        if (null == bookInfo) {
            LOG.E("PushBookViewFactory", "PushBookController # createHoriItem()  null == info");
            return null;
        }
        View contentView = LayoutInflater.from(ContextUtils.getContext()).inflate(R.layout.layout_push_book_hori_item, null);
        RCImageView ivPic = contentView.findViewById(R.id.lpbhi_rc_image);
        ivPic.setRadius(Util.dipToPixel2(8));
        Glide.with(ContextUtils.getContext()).load(bookInfo.pic).into(ivPic);

        TextView tvName = contentView.findViewById(R.id.lpbhi_book_name);
        tvName.setText(bookInfo.name);

        TextView tvRecord = contentView.findViewById(R.id.lpbhi_text_2);
        // A complete_state of y, in either case, gives the finished label; any other value,
        // including null, gives the ongoing label. The text ends with total_record as the chapter
        // count.
        tvRecord.setText(("y".equalsIgnoreCase(bookInfo.complete_state) ? "已完结" : "连载中") + "·已更" + bookInfo.total_record + "话");

        TextView tvTagInfo = contentView.findViewById(R.id.lpbhi_text_3);
        String tagInfo = "";
        // Joins up to the first two non-empty tags with a middle dot; the view is hidden when
        // there are none.
        if (bookInfo.tags != null) {
            int index = 0;
            for (String tag : bookInfo.tags) {
                if (TextUtils.isEmpty(tag)) {
                    continue;
                }
                if (0 == index) {
                    tagInfo = tag;
                } else if (1 == index) {
                    tagInfo = tagInfo + "·" + tag;
                } else {
                    break;
                }
                index++;
            }
        }
        tvTagInfo.setText(tagInfo);
        tvTagInfo.setVisibility(TextUtils.isEmpty(tagInfo) ? View.GONE : View.VISIBLE);

        TextView tvPopularity = contentView.findViewById(R.id.lpbhi_text_see_count);
        tvPopularity.setText(formatPopularity(bookInfo.popularity) + "人在看");

        return contentView;
    }

    private static View createVerticalItem(PushBookInfo bookInfo) {
        if (null == bookInfo) {
            LOG.E("PushBookViewFactory", "PushBookController # createVerticalItem()  null == info");
            return null;
        }
        View contentView = LayoutInflater.from(ContextUtils.getContext()).inflate(R.layout.layout_push_book_vertical_item, null);
        RCImageView ivPic = contentView.findViewById(R.id.lpbvi_rc_image);
        ivPic.setRadius(Util.dipToPixel2(8));
        Glide.with(ContextUtils.getContext()).load(bookInfo.pic).into(ivPic);

        TextView tvName = contentView.findViewById(R.id.lpbvi_book_name);
        tvName.setText(bookInfo.name);

        TextView tvPopularity = contentView.findViewById(R.id.lpbvi_see_count);
        tvPopularity.setText(formatPopularity(bookInfo.popularity) + "人在看");

        return contentView;
    }

    /**
     * Values below 10000 are shown as they are. Larger values are shown in units of 10000 with one
     * truncated decimal: 123456 gives 12 and 3, so 12.3万, and 19999 gives 1.9万.
     */
    private static String formatPopularity(int popularity) {
        if (popularity < 10000) {
            return String.valueOf(popularity);
        }
        int tenThousand = popularity / 10000;
        int remainder = popularity % 10000 / 1000;
        return tenThousand + "." + remainder + "万";
    }
}
