/*
 * Does nothing on click unless the scan produced at least one right/wrong entry. Otherwise it
 * passes mode 1 and the list, as serialized by ResultSerializer, under the "rightwrong" extra.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import ml.vnedu.exscanner.SMajor.BaiDaChamActivity;

public class ResultsOpenListener implements View.OnClickListener {
    // opens BaiDaChamActivity with the right/wrong list when clicked

    public final ClickHandler owner;
    public final ScanResult results;

    public ResultsOpenListener(final ClickHandler owner, final ScanResult results) {
        this.owner = owner;
        this.results = results;
    }

    @Override
    public void onClick(View v) {
        if (results.rightWrong.size() > 0) {
            Intent intent = new Intent(owner.context, BaiDaChamActivity.class);
            intent.putExtra("mode", 1);
            intent.putExtra("rightwrong", new ResultSerializer().serialize(results.rightWrong));
            owner.context.startActivity(intent);
        }
    }
}
