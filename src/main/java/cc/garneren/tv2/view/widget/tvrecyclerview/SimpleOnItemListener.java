/*
 * Empty OnItemListener, so callers override only the select or click callback they need.
 */
package cc.garneren.tv2.view.widget.tvrecyclerview;

import android.view.View;

/**
 * 空实现，按需覆盖
 */
public class SimpleOnItemListener implements TvRecyclerView.OnItemListener {

    @Override
    public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
    }

    @Override
    public void onItemClick(TvRecyclerView parent, View itemView, int position) {
    }
}
