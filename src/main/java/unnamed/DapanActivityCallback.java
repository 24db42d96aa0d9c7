package unnamed;

import ml.vnedu.exscanner.KeyDapAn.DapanActivity;

/**
 * Implements KeyListAdapter.Listener while holding a final reference to the DapanActivity it was
 * given.
 */
public class DapanActivityCallback implements KeyListAdapter.Listener {
    public final DapanActivity activity;

    public DapanActivityCallback(DapanActivity activity) {
        this.activity = activity;
    }
}
