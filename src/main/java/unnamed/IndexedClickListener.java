package unnamed;

import android.view.View;

/**
 * Click listener that holds the position given at construction; its onClick does nothing.
 */
public class IndexedClickListener implements View.OnClickListener {
    public IndexedClickListener(ClickHandler handler, int position) {
        this.position = position;
    }

    @Override
    public void onClick(View v) {
    }

    public final int position;
}
