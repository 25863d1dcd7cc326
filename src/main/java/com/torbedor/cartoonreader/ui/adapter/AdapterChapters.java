/*
 * Feeds the chapter list into a list view, one row per chapter showing its name and a
 * download-state icon. getView inflates or reuses a row, tags it with its chapter and calls
 * onRefresh without download info. Callers can also call onRefresh directly with download info to
 * repaint a single row. notifyDataSetChanged(List) replaces the whole list, and
 * setReadingChapterId changes which chapter is highlighted.
 */
package com.torbedor.cartoonreader.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbedor.cartoonreader.R;
import com.torbedor.cartoonreader.download.CartoonPaint;
import com.torbedor.plugin.download.DOWNLOAD_INFO;

import java.util.ArrayList;
import java.util.List;

public class AdapterChapters extends BaseAdapter {
    private Context context;

    /**
     * getPaints returns this same list object, so changes made through it show up in the rows
     * after the next refresh.
     */
    private List<CartoonPaint> paints = new ArrayList();
    private int readingChapterId;

    public AdapterChapters(Context context, int readingChapterId) {
        this.context = context;
        this.readingChapterId = readingChapterId;
    }

    public int getCount() {
        return this.paints.size();
    }

    public List<CartoonPaint> getPaints() {
        return this.paints;
    }

    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        CartoonPaint paint = getItem(position);
        if (convertView == null) {
            convertView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.cartoon_chapter_item, null);
        }
        // Stores the chapter on the row under R.id.tag_key so it can be read back from the view
        // later.
        convertView.setTag(R.id.tag_key, paint);
        onRefresh(convertView, paint, null);
        return convertView;
    }

    public void notifyDataSetChanged(List<CartoonPaint> paints) {
        this.paints = paints;
        notifyDataSetChanged();
    }

    public void onRefresh(View view, CartoonPaint paint, DOWNLOAD_INFO info) {
        int mDownloadState;
        TextView tv_name;
        ImageView iv_state;
        // State is chosen in priority order: 4 when initPaintStatus() is true, otherwise 2 or 0
        // from isCanDownload() when no info is given, otherwise info.downloadStatus as is.
        if (paint.initPaintStatus()) {
            mDownloadState = 4;
        } else if (info == null) {
            mDownloadState = paint.isCanDownload() ? 2 : 0;
        } else {
            mDownloadState = info.downloadStatus;
        }

        ViewGroup layout_root = (ViewGroup) view;
        tv_name = layout_root.findViewById(R.id.cartoon_chapter_id_txt);
        iv_state = layout_root.findViewById(R.id.cartoon_chapter_id_image);
        // The reading chapter's colour wins over any download state.
        if (paint.mPaintId == this.readingChapterId) {
            tv_name.setTextColor(this.context.getResources().getColor(R.color.theme_color_font));
        } else if (mDownloadState == 4) {
            tv_name.setTextColor(this.context.getResources().getColor(R.color.color_A6222222));
        } else {
            tv_name.setTextColor(this.context.getResources().getColor(R.color.color_59222222));
        }
        // The icon is cleared only for states 4 and 0; state 2 or any other value from info shows
        // the downloading drawable.
        if (mDownloadState == 4 || mDownloadState == 0) {
            iv_state.setImageResource(R.color.transparent);
        } else {
            iv_state.setImageResource(R.drawable.cartoon_chapter_downloading);
        }
        tv_name.setText(paint.mPaintName);
    }

    public void setReadingChapterId(int chapterId) {
        this.readingChapterId = chapterId;
    }

    public CartoonPaint getItem(int position) {
        return this.paints.get(position);
    }

    /**
     * The id is just the position.
     */
    public long getItemId(int id) {
        return (long) id;
    }
}
