// Stand-in for MPAndroidChart's PieChart (com.github.PhilJay:MPAndroidChart, not served here): it keeps
// its data, draws plain slices clockwise from the top with their values and labels, a hole with the
// centre text and the description, and reports the slice tapped to the value-selected listener.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Utils;

/**
 * Draws the pie from its data on each onDraw and turns a tap into a slice selection. Unlike the
 * library, it draws no legend, no translucent ring round the hole and no animation, and it keeps
 * no highlight state.
 */
public class PieChart extends View {
    /** Slices start at the top (270 degrees on the canvas) and run clockwise. */
    private static final float ROTATION = 270f;

    private PieData data;
    private CharSequence centerText = "";
    private Description description = new Description();
    private OnChartValueSelectedListener listener;
    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setTextSize(Utils.convertDpToPixel(12f));
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextSize(Utils.convertDpToPixel(13f));
        textPaint.setTextAlign(Paint.Align.RIGHT);
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public PieData getData() {
        return data;
    }

    public void setCenterText(CharSequence text) {
        centerText = text == null ? "" : text;
    }

    public void setCenterTextColor(int color) {
        centerPaint.setColor(color);
    }

    public void setCenterTextSize(float sizeDp) {
        centerPaint.setTextSize(Utils.convertDpToPixel(sizeDp));
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public void setEntryLabelTextSize(float sizeDp) {
        labelPaint.setTextSize(Utils.convertDpToPixel(sizeDp));
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    /** Reports the highlighted slice (or none) to the listener when callListener is set. */
    public void highlightValue(Highlight high, boolean callListener) {
        // Unlike the library, which stores the highlight and redraws the chart with that slice
        // marked, this stub only calls the listener, and nothing is drawn differently.
        if (!callListener || listener == null) {
            return;
        }
        if (high == null) {
            listener.onNothingSelected();
        } else {
            listener.onValueSelected(data.getDataSet().getEntryForIndex((int) high.getX()), high);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f, cy = getHeight() / 2f, radius = Math.min(cx, cy) * 0.9f;
        if (data != null && data.getYValueSum() > 0f) {
            PieDataSet set = data.getDataSet();
            RectF box = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
            float angle = ROTATION, total = data.getYValueSum();
            for (int i = 0; i < set.getEntryCount(); i++) {
                float sweep = set.getEntryForIndex(i).getValue() / total * 360f;
                slicePaint.setStyle(Paint.Style.FILL);
                slicePaint.setColor(set.getColor(i));
                canvas.drawArc(box, angle, sweep, true, slicePaint);
                // Slice space is shown as a white stroke along each slice edge, where the library
                // cuts a real gap between the slices.
                if (set.getSliceSpace() > 0f) {
                    slicePaint.setStyle(Paint.Style.STROKE);
                    slicePaint.setStrokeWidth(set.getSliceSpace());
                    slicePaint.setColor(Color.WHITE);
                    canvas.drawArc(box, angle, sweep, true, slicePaint);
                }
                angle += sweep;
            }
            slicePaint.setStyle(Paint.Style.FILL);
            slicePaint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, radius * 0.5f, slicePaint);
            angle = ROTATION;
            for (int i = 0; i < set.getEntryCount(); i++) {
                PieEntry entry = set.getEntryForIndex(i);
                float sweep = entry.getValue() / total * 360f;
                if (sweep > 0f) {
                    double mid = Math.toRadians(angle + sweep / 2f);
                    float x = cx + (float) Math.cos(mid) * radius * 0.75f;
                    float y = cy + (float) Math.sin(mid) * radius * 0.75f;
                    Paint valuePaint = new Paint(labelPaint);
                    valuePaint.setTextSize(set.getValueTextSize());
                    float value = entry.getValue();
                    canvas.drawText(value == (int) value ? String.valueOf((int) value) : String.valueOf(value), x, y, valuePaint);
                    if (entry.getLabel() != null) {
                        canvas.drawText(entry.getLabel(), x, y + labelPaint.getTextSize(), labelPaint);
                    }
                }
                angle += sweep;
            }
        }
        canvas.drawText(centerText.toString(), cx, cy + centerPaint.getTextSize() / 3f, centerPaint);
        if (description != null && description.getText() != null) {
            textPaint.setTextSize(description.getTextSize());
            canvas.drawText(description.getText(), getWidth() - 8f, getHeight() - 8f, textPaint);
        }
    }

    /** A tap inside the pie selects the slice under it; a tap outside selects nothing. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        // Any ACTION_UP counts as a tap, even after a drag, while the library rotates the pie when
        // it is dragged.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(event);
        }
        performClick();
        float cx = getWidth() / 2f, cy = getHeight() / 2f, radius = Math.min(cx, cy) * 0.9f;
        float dx = event.getX() - cx, dy = event.getY() - cy;
        int index = -1;
        if (data != null && data.getYValueSum() > 0f && Math.hypot(dx, dy) <= radius) {
            float touch = (float) ((Math.toDegrees(Math.atan2(dy, dx)) - ROTATION + 720.0) % 360.0);
            float start = 0f, total = data.getYValueSum();
            PieDataSet set = data.getDataSet();
            for (int i = 0; i < set.getEntryCount() && index < 0; i++) {
                float end = start + set.getEntryForIndex(i).getValue() / total * 360f;
                if (touch >= start && touch < end) {
                    index = i;
                }
                start = end;
            }
        }
        highlightValue(index < 0 ? null
                : new Highlight(index, data.getDataSet().getEntryForIndex(index).getValue(), 0), true);
        return true;
    }
}
