/*
 * A click listener that stores a fixed item position, set at construction.
 */
package unnamed;

import android.view.View;

public class PositionClickListener implements View.OnClickListener {

    public final int position;

    public PositionClickListener(ClickHandler clickHandler, int i) {
        this.position = i;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {

    }
}
