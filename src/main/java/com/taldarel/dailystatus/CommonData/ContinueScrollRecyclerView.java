package com.taldarel.dailystatus.CommonData;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Endless scrolling: calls onLoadMore(page) once the last item shows, and again only after the
 * list has grown. A GridLayoutManager is a LinearLayoutManager, so both kinds are taken.
 */
public abstract class ContinueScrollRecyclerView extends RecyclerView.OnScrollListener {

    private final LinearLayoutManager layoutManager;
    private int previousTotal = 0;
    /**
     * Starts at 1, so the first onLoadMore gets page 2.
     */
    private int currentPage = 1;

    public ContinueScrollRecyclerView(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        int totalItemCount = layoutManager.getItemCount();
        // Fires once for each list size: if a load adds nothing, no more calls come.
        if (totalItemCount > previousTotal
                && layoutManager.findLastVisibleItemPosition() >= totalItemCount - 1) {
            previousTotal = totalItemCount;
            currentPage++;
            onLoadMore(currentPage);
        }
    }

    public abstract void onLoadMore(int page);
}
