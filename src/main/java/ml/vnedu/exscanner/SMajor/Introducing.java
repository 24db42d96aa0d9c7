/*
 * Runs a five-page onboarding pager, then hands off to HomeActivity. onCreate reads the
 * IsFirstTimeLaunch flag from LaunchPreferences and calls launchHome when the flag is false;
 * otherwise it builds the pager, the dot row and the two buttons. The page listener and updateDots
 * keep the dots and button labels in step with the current page. launchHome clears the flag so
 * later launches skip onboarding, and the inner adapter inflates each page from the layouts array
 * on demand.
 */
package ml.vnedu.exscanner.SMajor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import ml.vnedu.exscanner.R;

import unnamed.BaseActivity;
import unnamed.BasePagerAdapter;
import unnamed.LaunchPreferences;

public class Introducing extends BaseActivity {
    public ViewPager pager;
    public SlidePagerAdapter adapter;
    public LinearLayout dotsLayout;
    public TextView[] dots;
    public int[] layouts;
    public Button prevButton;
    public Button nextButton;
    public LaunchPreferences prefs;
    /**
     * On the last page the next button reads done and the skip button is hidden; any other page
     * restores both. With five layouts, position 4 shows done and position 3 shows next.
     */
    public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        public void onPageSelected(int position) {
            updateDots(position);
            if (position == layouts.length - 1) {
                nextButton.setText(getString(R.string.done));
                prevButton.setVisibility(View.GONE);
            } else {
                nextButton.setText(getString(R.string.next));
                prevButton.setVisibility(View.VISIBLE);
            }

        }

        public void onPageScrollStateChanged(int state) {
        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
    };

    /**
     * Commits the flag as false before starting HomeActivity, so the check in onCreate sends later
     * launches straight home; finish takes onboarding off the back stack.
     */
    public final void launchHome() {
        this.prefs.editor.putBoolean("IsFirstTimeLaunch", false);
        this.prefs.editor.commit();
        startActivity(new Intent(this.getApplicationContext(), HomeActivity.class));
        this.finish();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.prefs = new LaunchPreferences(this);
        // The flag defaults to true, so a fresh install sees onboarding.
        if (!prefs.preferences.getBoolean("IsFirstTimeLaunch", true)) {
            this.launchHome();
            this.finish();
        }

        if (Build.VERSION.SDK_INT >= 21) {
            this.getWindow().getDecorView().setSystemUiVisibility(1280);
        }

        this.setContentView(R.layout.activity_introducing);
        this.pager = this.findViewById(R.id.view_pager);
        this.dotsLayout = this.findViewById(R.id.layoutDots);
        this.prevButton = this.findViewById(R.id.btn_skip);
        this.nextButton = this.findViewById(R.id.btn_next);
        // Pages are shown in this order, and the array's length drives getCount, the dot count and
        // the last-page checks.
        this.layouts = new int[]{
                R.layout.layout_onboarding_home,
                R.layout.layout_onboarding_screen,
                R.layout.layout_onboarding_blank,
                R.layout.layout_onboarding_log,
                R.layout.layout_onboarding_input};
        // Must come after layouts is set, because updateDots sizes the dot array from it.
        this.updateDots(0);
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.addFlags(Integer.MIN_VALUE);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        this.adapter = this.new SlidePagerAdapter();
        this.pager.setAdapter(this.adapter);
        ViewPager pager = this.pager;
        ViewPager.OnPageChangeListener listener = this.pageListener;

        pager.addOnPageChangeListener(listener);
        this.prevButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                launchHome();
            }
        });
        // Advances one page, or leaves onboarding from the last page. On page 4 of 5, current
        // becomes 5, which is not below 5, so launchHome runs.
        this.nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int current = Introducing.this.pager.getCurrentItem() + 1;
                if (current < Introducing.this.layouts.length) {
                    Introducing.this.pager.setCurrentItem(current);
                } else {
                    Introducing.this.launchHome();
                }

            }
        });
    }

    /**
     * Rebuilds every dot on each call. All dots take the inactive colour at index currentPage,
     * then the current dot takes the active colour at that same index. Both colour arrays
     * therefore need at least one entry per page, and each page can have its own colour pair.
     */
    public final void updateDots(int currentPage) {
        this.dots = new TextView[this.layouts.length];
        int[] colorsActive = this.getResources().getIntArray(R.array.array_dot_active);
        int[] colorsInactive = this.getResources().getIntArray(R.array.array_dot_inactive);
        this.dotsLayout.removeAllViews();

        for (int i = 0; i < this.dots.length; ++i) {
            this.dots[i] = new TextView(this);
            this.dots[i].setText(Html.fromHtml("&#8226;"));
            this.dots[i].setTextSize(35.0F);
            this.dots[i].setTextColor(colorsInactive[currentPage]);
            this.dotsLayout.addView(this.dots[i]);
        }

        if (this.dots.length > 0) {
            this.dots[currentPage].setTextColor(colorsActive[currentPage]);
        }

    }

    public class SlidePagerAdapter extends BasePagerAdapter {
        public LayoutInflater inflater;

        public SlidePagerAdapter() {
        }

        /**
         * Inflates the layout for position without attaching it, adds it to container, and returns
         * the view itself as the page key that isViewFromObject compares against.
         */
        public Object instantiateItem(ViewGroup container, int position) {
            this.inflater = (LayoutInflater) Introducing.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = this.inflater.inflate(Introducing.this.layouts[position], container, false);
            container.addView(view);
            return view;
        }

        public int getCount() {
            return Introducing.this.layouts.length;
        }

        public boolean isViewFromObject(View view, Object objectIn) {
            return view == objectIn;
        }

        /**
         * Removes the view that instantiateItem added for this page.
         */
        public void destroyItem(ViewGroup container, int position, Object object) {
            View v = (View) object;
            container.removeView(v);
        }
    }
}
