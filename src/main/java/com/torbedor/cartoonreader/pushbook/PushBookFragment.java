/*
 * Full-screen list of recommended books with automatic load-more. The presenter is built from the
 * fragment arguments, and each load request passes the book id to it. Results come back through
 * LoadMoreCallback: the adapter appends them and the state view switches between loading, content
 * and retry. The first page is requested when the view is created; later pages are requested by
 * the refresh layout's load-more or by the retry button. Tapping a book opens its details page,
 * and the back button closes the host activity.
 */
package com.torbedor.cartoonreader.pushbook;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.base.FragmentBase;
import com.torbedor.cartoonreader.bean.PushBookInfo;
import com.torbedor.cartoonreader.R;
import com.torbedor.ireadercartoon.plugin.PluginRely;
import com.torbedor.network.NetWorkUtil;
import com.torbedor.ui.smartrefresh.SmartRefreshLayout;
import com.torbedor.ui.smartrefresh.api.RefreshLayout;
import com.torbedor.ui.smartrefresh.listener.OnLoadMoreListener;
import com.torbedor.ui.smartrefresh.listener.OnRefreshListener;
import com.torbedor.utils.LOG;
import com.torbedor.utils.ToastUtil;

import java.util.List;

public class PushBookFragment extends FragmentBase implements LoadMoreCallback, View.OnClickListener {

  private View rootView;

  private FrameLayout stateContainer;

  private SmartRefreshLayout refreshLayout;

  private RecyclerView recyclerView;

  private ImageView backButton;

  private PushBookPresenter presenter;

  private PushBookAdapter adapter;

  private String bookId;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle bundle = getArguments();
    if (null != bundle) {
      // These argument keys must match the ones used by the code that creates the fragment;
      // without arguments no presenter exists and loadMore does nothing.
      boolean isSection = bundle.getBoolean("is_section");
      int currentPage = bundle.getInt("current_page");
      String requestId = bundle.getString("request_id");
      bookId = bundle.getString("book_id");
      LOG.E("PushBook",
          "PushBookFragment # onCreate()  is_section:" + isSection + "   request_id:"
              + requestId + "   current_page:" + currentPage + "  bookId:" + bookId);
      presenter = new PushBookPresenter(this, isSection, requestId, currentPage);
    }
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_push_book, container, false);
    stateContainer = rootView.findViewById(R.id.push_book_refresh_container);
    refreshLayout = rootView.findViewById(R.id.push_book_refresh_layout);
    recyclerView = rootView.findViewById(R.id.push_book_recycler_view);
    backButton = rootView.findViewById(R.id.push_book_header_left_btn_black);
    backButton.setOnClickListener(this);
    return rootView;
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    initRefreshLayout();
    initRecyclerView();
    // Runs after the refresh layout and adapter are set up, so the first result has somewhere to
    // go.
    loadMore();
  }

  private void initRefreshLayout() {
    if (refreshLayout == null) {
      return;
    }
    // The loading view covers the list until the first result reports content or retry.
    initStateView(stateContainer, R.layout.sh_stateview_loading_progress);
    showStateViewLoading();
//        当内容滑动到底了要不要起来继续提示还有数据
    refreshLayout.setEnableOverScrollDrag(false);
    // Pull-to-refresh is switched off, so the empty refresh listener never runs; only load-more is
    // active.
    refreshLayout.setEnableRefresh(false);
    refreshLayout.setEnableLoadMore(true);
    refreshLayout.setEnableAutoLoadMore(true);
    refreshLayout.setOnRefreshListener(new OnRefreshListener() {
      @Override
      public void onRefresh(@NonNull RefreshLayout refreshLayout) {

      }
    });
    refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
      @Override
      public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        loadMore();
      }
    });
  }

  private void initRecyclerView() {
    if (recyclerView == null) {
      return;
    }
    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
    recyclerView.setLayoutManager(layoutManager);
    adapter = new PushBookAdapter(getContext());
    recyclerView.setAdapter(adapter);
    adapter.setOnItemClickListener(new PushBookAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(PushBookInfo item) {
        if (item == null) {
          return;
        }
        // Opens the detail page using the book id as a string.
        PluginRely.openBookDetails(String.valueOf(item.id));
      }
    });
  }

  private void loadMore() {
    if (presenter != null) {

      presenter.loadMore(bookId);
    }
  }

  private void finishRefreshing() {
    if (refreshLayout != null) {
      if (refreshLayout.isLoading()) {
        refreshLayout.finishLoadMore();
      }
      if (refreshLayout.isRefreshing()) {
        // The 50 passed here is forwarded to the refresh layout's finishRefresh.
        refreshLayout.finishRefresh(50);
      }
    }
  }

  @Override
  public void onLoadMoreSuccess(List<PushBookInfo> books, boolean isLast) {
    finishRefreshing();
    if (refreshLayout != null) {
      LOG.E("Push", "PushBookFragment # onLoadMoreSuccess()  " + isLast);
      // Load-more stays on until the presenter reports the last page.
      refreshLayout.setEnableLoadMore(!isLast);
    }
    if (adapter != null) {
      adapter.loadMoreData(books);
      // Content is shown if the list holds anything, even when this page was empty; retry appears
      // only when nothing has loaded at all.
      if (adapter.getList() != null && adapter.getList().size() > 0) {
        showStateViewContent();
        return;
      }
    }
    showStateViewRetry();
  }

  @Override
  public void onLoadMoreFailure(int errorCode, String errorMsg) {
    // The toast says whether the device is offline or the request failed, and rows already loaded
    // stay visible.
    if (!NetWorkUtil.isNetworkConnected()) {
      ToastUtil.centerShow("网络不可用");
    } else {
      ToastUtil.centerShow("请求失败");
    }
    finishRefreshing();
    if (adapter.getList() != null && adapter.getList().size() > 0) {
      showStateViewContent();
    } else {
      showStateViewRetry();
    }
  }

  @Override
  public void stateViewOnRetryClick() {
    // Retry starts the same loadMore request as the first load.
    super.stateViewOnRetryClick();
    loadMore();
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.push_book_header_left_btn_black) {
      FragmentActivity activity = getActivity();
      // A missing or finishing activity is left alone.
      if (activity == null || activity.isFinishing()) {
        return;
      }
      activity.finish();
    }
  }
}
