/*
 * RecyclerView adapter for a growing list of recommended books. Entries are only appended, through
 * loadMoreData. getItemViewType selects the row layout: an entry whose id is -999 becomes the
 * end-of-list row, any other entry becomes a book row, and a null or out-of-range entry gets an
 * empty fallback row. Only book rows are bound with data: cover, title, status, up to two tags and
 * a reader count, and a tap forwards the entry to the registered listener.
 */
package com.torbedor.cartoonreader.pushbook;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.torbedor.cartoonreader.bean.PushBookInfo;
import com.torbedor.cartoonreader.R;
import com.torbedor.ui.rc.RCImageView;
import com.torbedor.utils.ContextUtils;
import com.torbedor.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class PushBookAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {

        public void onItemClick(PushBookInfo item);
    }

    private LayoutInflater inflater;

    private List<PushBookInfo> items;

    private OnItemClickListener itemClickListener;

    /**
     * Counts below 10000 are shown as they are; larger counts are shown in units of ten thousand
     * with one truncated decimal, e.g. 123456 gives 12, then 3456 / 1000 = 3, so "12.3万"; 19999
     * gives "1.9万", because the digit is cut off rather than rounded.
     */
    private static String formatCount(int value) {
        if (value < 10000) {
            return String.valueOf(value);
        }
        int count = value / 10000;
        String text = count + ".";
        int remainder = value % 10000;
        text += (remainder / 1000);
        text += "万";
        return text;
    }


    public PushBookAdapter(Context context) {
        this.items = new ArrayList<>();
        this.inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The case values must match those returned by getItemViewType: 101 for a book row, 102
        // for the end-of-list row, and -1 for anything else.
        switch (viewType) {
            case 101:
                return new BookViewHolder(
                        inflater.inflate(R.layout.item_push_book_normal_layout, parent, false));
            case 102:
                return new MoreViewHolder(
                        inflater.inflate(R.layout.item_push_book_no_more_layout, parent, false));
            default:
                return new FallbackViewHolder(
                        inflater.inflate(R.layout.item_rcyclerview_empty, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Fallback and end-of-list rows carry no data, so only BookViewHolder is filled; a null
        // entry leaves the row as it was inflated.
        PushBookInfo info = items.get(position);
        if (info == null) {
            return;
        }
        if (holder instanceof BookViewHolder) {
            BookViewHolder viewHolder = (BookViewHolder) holder;
            Glide.with(ContextUtils.getContext()).load(info.pic)
                    .into(viewHolder.cover);
            viewHolder.title.setText(info.name);
            // Only a complete_state of "y", in any letter case, counts as finished; any other
            // value, including null, shows the ongoing label.
            String completeStatus = "y".equalsIgnoreCase(info.complete_state) ? "已完结" : "连载中";
            String updateStatus = "已更" + info.total_record + "话";
            viewHolder.status.setText(completeStatus + "·" + updateStatus);
            String tags = "";
            // Counts only non-empty tags that were used, so empty strings are skipped without
            // using up one of the two slots, e.g. ["", "a", "b", "c"] gives "a·b".
            int i = 0;
            if (info.tags != null) {
                for (String tag : info.tags) {
                    if (TextUtils.isEmpty(tag)) {
                        continue;
                    }
                    if (i == 0) {
                        tags += tag;
                    } else if (i == 1) {
                        tags += "·" + tag;
                    } else {
                        break;
                    }
                    i++;
                }
            }
            viewHolder.tags.setText(tags);
            // The tag view is hidden when no usable tag was found, so it takes no space in the
            // row.
            viewHolder.tags.setVisibility(TextUtils.isEmpty(tags) ? View.GONE : View.VISIBLE);
            viewHolder.popularity.setText(formatCount(info.popularity) + "人在看");
            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(info);
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A position outside the list gets the fallback type instead of throwing.
        if (items != null && position < items.size()) {
            PushBookInfo info = items.get(position);
            if (info == null) {
                return -1;
            }
            // The id -999 marks a row that is not a real book and uses the end-of-list layout.
            if (-999 == info.id) {
                return 102;
            } else {
                return 101;
            }
        } else {
            return -1;
        }
    }

    public List<PushBookInfo> getList() {
        return items;
    }

    /**
     * Appends to the existing entries and redraws the whole list; null or empty input changes
     * nothing and triggers no redraw.
     */
    public void loadMoreData(List<PushBookInfo> data) {
        if (data != null && data.size() > 0) {
            items.addAll(data);
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    static class MoreViewHolder extends RecyclerView.ViewHolder {

        MoreViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    static class FallbackViewHolder extends RecyclerView.ViewHolder {

        FallbackViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    static class BookViewHolder extends RecyclerView.ViewHolder {

        View rootView;

        RCImageView cover;

        TextView title;

        TextView status;

        TextView tags;

        TextView popularity;

        /**
         * Looked up but never read or given a listener in this adapter.
         */
        TextView continueRead;

        BookViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
            cover = itemView.findViewById(R.id.ipbl_rc_image);
            // Rounds the cover corners to 8 dp, converted to pixels.
            cover.setRadius(Util.dipToPixel2(8));
            title = itemView.findViewById(R.id.ipbl_book_name);
            status = itemView.findViewById(R.id.ipbl_text_2);
            tags = itemView.findViewById(R.id.ipbl_text_3);
            popularity = itemView.findViewById(R.id.ipbl_text_see_count);
            continueRead = itemView.findViewById(R.id.ipbl_read_btn);

        }
    }

}
