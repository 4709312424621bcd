/*
 * Wraps a RecyclerView inside a SwipeRefreshLayout inside this FrameLayout, so a pull-down gesture
 * and a load-more request each reach a caller-supplied listener. The pull-down path comes from the
 * SwipeRefreshLayout listener, and the load-more path from a LoadMoreWrapper built in setAdapter;
 * each sets its own busy flag before forwarding. Callers report completion through the matching
 * complete method, which clears that flag. setAdapter must run before notifyDataSetChanged,
 * setHasMore or setPullUpRefreshComplete, because those use the wrapper it creates.
 */
package com.meldalin.app.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.meldalin.app.R;
import com.zhy.adapter.recyclerview.wrapper.LoadMoreWrapper;

/**
 * 自定义可下拉刷新加载更多的RecyclerView
 */
public class SwipePullRefreshRecyclerView extends FrameLayout {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private LoadMoreWrapper mLoadMoreWrapper;

    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener;
    private OnLoadMoreListener mOnLoadMoreListener;

    /**
     * Set true when the swipe layout fires a refresh, and cleared only by
     * setPullDownRefreshComplete.
     */
    private boolean mIsPullDownRefreshing = false;
    /**
     * Set true when the wrapper requests more items, and cleared only by setPullUpRefreshComplete.
     */
    private boolean mIsPullUpRefreshing = false;

    public SwipePullRefreshRecyclerView(@NonNull Context context) {
        super(context);
        init();
    }

    public SwipePullRefreshRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Both constructors build the same tree: the RecyclerView is the swipe layout's only child,
     * and the swipe layout is added to this frame.
     */
    private void init() {
        mRecyclerView = new RecyclerView(getContext());
        mRecyclerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mSwipeRefreshLayout = new SwipeRefreshLayout(getContext());
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.line_color);
        mSwipeRefreshLayout.addView(mRecyclerView);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The flag is set before the listener runs, so the listener already sees
                // isPullDownRefreshing as true; with no listener set, the flag stays true until
                // completion is reported.
                mIsPullDownRefreshing = true;
                if(mOnRefreshListener != null) {
                    mOnRefreshListener.onRefresh();
                }
            }
        });

        addView(mSwipeRefreshLayout);
    }

    public void setAdapter(@NonNull RecyclerView.Adapter adapter) {
        this.mAdapter = adapter;
        // Each call makes a new wrapper, replacing any earlier one together with its load-more
        // callback.
        mLoadMoreWrapper = new LoadMoreWrapper(adapter);
        mLoadMoreWrapper.setOnLoadMoreListener(new LoadMoreWrapper.OnLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                mIsPullUpRefreshing = true;
                if(mOnLoadMoreListener != null) {
                    mOnLoadMoreListener.onLoadMore();
                }
            }
        });
        mRecyclerView.setAdapter(mLoadMoreWrapper);
    }

    public void notifyDataSetChanged() {
        mLoadMoreWrapper.notifyDataSetChanged();
    }

    /**
     * True installs the footer layout as the load-more view, and false passes 0 in place of a
     * layout id.
     */
    public void setHasMore(boolean hasMore) {
        if(hasMore) {
            mLoadMoreWrapper.setLoadMoreView(R.layout.layout_footer);
        } else {
            mLoadMoreWrapper.setLoadMoreView(0);
        }
    }

    public void setLayoutManager(@NonNull RecyclerView.LayoutManager layoutManager) {
        mRecyclerView.setLayoutManager(layoutManager);
    }

    public void setPullDownRefreshComplete() {
        mIsPullDownRefreshing = false;
        // Without this call the spinner keeps showing after the caller's refresh finishes.
        mSwipeRefreshLayout.setRefreshing(false);
    }

    public void setPullUpRefreshComplete() {
        mIsPullUpRefreshing = false;
        // The wrapper is notified rather than the inner adapter, so the footer row is rebound
        // along with newly appended items.
        mLoadMoreWrapper.notifyDataSetChanged();
    }

    public boolean isPullDownRefreshing() {
        return mIsPullDownRefreshing;
    }

    public boolean isPullUpRefreshing() {
        return mIsPullUpRefreshing;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return mSwipeRefreshLayout;
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener l) {
        this.mOnRefreshListener = l;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.mOnLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Callers implement this to fetch the next page; the callback takes no arguments.
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
