/*
 * Serves pages from two parallel lists. getCount follows fragments only, so titles needs at least
 * as many entries, or getPageTitle throws IndexOutOfBoundsException.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Tabs over fragments: the fragment and the title at the same index make one page.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {
    /**
     * Callers append to both lists together, so that index i names the fragment and title of page
     * i.
     */
    public List<Fragment> fragments = new ArrayList<>();
    public List<String> titles = new ArrayList<>();

    public ViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
