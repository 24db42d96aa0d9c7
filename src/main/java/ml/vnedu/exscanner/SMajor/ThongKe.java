/*
 * Sets up a two-tab statistics screen: a ViewPagerAdapter holds a MatrixFragment and a
 * TextFragment with matching titles, the ViewPager shows them and the TabLayout mirrors its pages.
 */
package ml.vnedu.exscanner.SMajor;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import ml.vnedu.exscanner.R;

import unnamed.MatrixFragment;
import unnamed.TextFragment;
import unnamed.ViewPagerAdapter;
import android.support.v7.app.AppCompatActivity;

public class ThongKe extends AppCompatActivity implements MatrixFragment.OnFragmentInteractionListener, TextFragment.OnFragmentInteractionListener {
    public ViewPager viewPager;
    public TabLayout tabLayout;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thong_ke);
        viewPager = (ViewPager)findViewById(R.id.viewpagerid);
        tabLayout = (TabLayout)findViewById(R.id.tabs);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        MatrixFragment matrix=new MatrixFragment();
        String one=getResources().getString(R.string.matrix);
        // fragments and titles are filled in the same order, so each index pairs a page with its
        // tab title.
        adapter.fragments.add(matrix);
        adapter.titles.add(one);
        TextFragment saochep=new TextFragment();
        String two=getResources().getString(R.string.text);
        adapter.fragments.add(saochep);
        adapter.titles.add(two);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // Tabs exist only after setupWithViewPager, so the icons are set afterwards by position: 0
        // is the matrix page and 1 the text page.
        tabLayout.getTabAt(0).setIcon(R.drawable.ic_crop_original_white_24dp);
        tabLayout.getTabAt(1).setIcon(R.drawable.ic_text_format_black_24dp);
    }
}
