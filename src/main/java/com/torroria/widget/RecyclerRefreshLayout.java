/*
 * Looks for a RecyclerView child on layout and adds a scroll listener to it. Scrolling down with
 * no room left below calls onLoadMore once. The caller must then call onComplete after every page
 * or refresh. That re-arms the next request and hides the spinner.
 */
package com.torroria.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull-to-refresh around a RecyclerView that also asks for the next page when the list is
 * scrolled to its end.
 */
public class RecyclerRefreshLayout extends SwipeRefreshLayout {
    private SuperRefreshLayoutListener listener;
    private RecyclerView recyclerView;
    private boolean isLoading;

    public RecyclerRefreshLayout(Context context) {
        this(context, null);
    }

    public RecyclerRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The search stops once a RecyclerView is found, so the listener is added only once, even
        // though onLayout runs many times.
        if (recyclerView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child instanceof RecyclerView) {
                    recyclerView = (RecyclerView) child;
                    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView view, int dx, int dy) {
                            // scrolled down to the last row: ask for the next page once
                            if (dy > 0 && !view.canScrollVertically(1) && !isLoading
                                    && !isRefreshing() && listener != null) {
                                // This is set before the callback because scroll events keep
                                // coming at the end of the list. Only onComplete clears it, so a
                                // second page is not requested meanwhile.
                                isLoading = true;
                                listener.onLoadMore();
                            }
                        }
                    });
                    break;
                }
            }
        }
    }

    public void setSuperRefreshLayoutListener(SuperRefreshLayoutListener listener) {
        this.listener = listener;
    }

    /** A refresh or a page load has ended. */
    public void onComplete() {
        // Without this call after each load, isLoading stays true and the list never asks for
        // another page.
        isLoading = false;
        setRefreshing(false);
    }

    public interface SuperRefreshLayoutListener {
        void onRefreshing();

        void onLoadMore();
    }
}
