package unnamed;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * MPAndroidChart's OnChartValueSelectedListener under its obfuscated name: {@code a(mh, wh)} is
 * onValueSelected and {@code a()} onNothingSelected.
 */
public abstract class ki implements OnChartValueSelectedListener {
    public abstract void a(mh entry, wh highlight);

    public abstract void a();

    @Override
    public void onValueSelected(Entry e, Highlight h) {
        a(new mh(e), new wh(h));
    }

    @Override
    public void onNothingSelected() {
        a();
    }
}
