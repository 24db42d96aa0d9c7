package unnamed;

import android.support.v7.app.AlertController;
import android.view.View;
import android.widget.AbsListView;

/**
 * Keeps a header and a footer view. On every scroll of an AbsListView, it passes the list and both
 * views to the static AlertController.manageScrollIndicators, so the indicators follow the scroll
 * position.
 */
public class AlertScrollListener implements AbsListView.OnScrollListener {
    public final View headerView;
    public final View footerView;
    public AlertScrollListener(AlertController controller, View headerView, View footerView) {
        this.headerView = headerView;
        this.footerView = footerView;
    }

    /**
     * Scroll state changes need no handling, since the indicator updates run from onScroll.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        AlertController.manageScrollIndicators(view, this.headerView, this.footerView);
    }
}
