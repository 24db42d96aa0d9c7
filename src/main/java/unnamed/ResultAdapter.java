/*
 * A RecyclerView adapter that shows ResultRecord cards. onCreateViewHolder inflates a result_card,
 * and the holder looks up its views once. onBindViewHolder then fills those views from the record
 * at the given position. A tap opens the review screen in BaiDaChamActivity for the tapped
 * position, using the activity taken from the click listener.
 */
package unnamed;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

import ml.vnedu.exscanner.R;
import ml.vnedu.exscanner.SMajor.BaiDaChamActivity;

public class ResultAdapter extends RecyclerView.Adapter {

    /**
     * The constructor replaces this default with the caller's list reference, not a copy.
     */
    public List<ResultRecord> items = Collections.emptyList();
    public Context context;
    /**
     * Each holder copies this value when it is created, so setting it later does not reach holders
     * that already exist.
     */
    public ItemClickListener clickListener;

    public ResultAdapter(List<ResultRecord> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        ResultViewHolder vh = new ResultViewHolder(
                LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.result_card, viewGroup, false),
                clickListener);
        return  vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ResultViewHolder resultViewHolder = (ResultViewHolder) viewHolder;
        ResultRecord record = items.get(i);
        // The file is decoded on the calling thread at each bind. If it cannot be decoded,
        // decodeFile returns null and the image is cleared.
        resultViewHolder.thumbnail.setImageBitmap(BitmapFactory.decodeFile(record.imagePath));
        resultViewHolder.title.setText(record.title);
        resultViewHolder.subtitle.setText(record.subtitle);
        resultViewHolder.extra.setText(record.extra);

    }

    public interface ItemClickListener {

    }

    public static class ResultViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public TextView subtitle;
        public TextView extra;
        public ImageView thumbnail;

        public ResultViewHolder(final View itemView, final ItemClickListener clickListener) {
            super(itemView);
            subtitle = (TextView) itemView.findViewById(R.id.article_subinfo);
            title = (TextView) itemView.findViewById(R.id.article_title);
            thumbnail = (ImageView) itemView.findViewById(R.id.article_thumbnail);
            extra = (TextView) itemView.findViewById(R.id.article_extra);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener, a tap does nothing.
                    if (clickListener != null) {
                        // The position is read at click time rather than at bind time, because
                        // items may have moved since then. It is NO_POSITION while the item is
                        // removed or a layout is pending.
                        final int position = ResultViewHolder.this.getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            // The listener must be a ScanResultHolder, because its activity is
                            // used to start the review.
                            BaiDaChamActivity.startReviewAnswer(
                                    ((ScanResultHolder) clickListener).activity, position);
                        }
                    }
                }
            });
        }
    }
}
