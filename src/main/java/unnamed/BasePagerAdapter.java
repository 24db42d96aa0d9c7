package unnamed;

import android.support.v4.view.PagerAdapter;

/**
 * The support library's PagerAdapter under the name Introducing extends.
 */
public abstract class BasePagerAdapter extends PagerAdapter {
}
