package unnamed;

import ml.vnedu.exscanner.SMajor.BaiDaChamActivity;

/**
 * The click listener of the graded-sheet list: ResultAdapter opens the clicked row through
 * BaiDaChamActivity.startReviewAnswer with this activity.
 */
public class ScanResultHolder implements ResultAdapter.ItemClickListener {
    public final BaiDaChamActivity activity;

    public ScanResultHolder(BaiDaChamActivity activity) {
        this.activity = activity;
    }
}
