package com.melvovio.app.modules.voting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a pie chart from a list of PieHelper slices, starting at 12 o'clock and going clockwise.
 * The pie is a circle centred in the view, as large as the smaller side allows. Each slice can
 * carry its percentage as a label in the middle of its arc.
 */
public class PieChartView extends View {

    private final List<PieHelper> mPieHelperList = new ArrayList<>();
    private final Paint mSlicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private boolean mShowPercentLabel;

    public PieChartView(Context context) {
        this(context, null);
    }

    public PieChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PieChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mSlicePaint.setStyle(Paint.Style.FILL);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    /**
     * Replaces the slices and redraws. The list is copied, so later changes by the caller do not
     * show here.
     */
    public void setData(ArrayList<PieHelper> pieHelperList) {
        mPieHelperList.clear();
        if (pieHelperList != null) {
            mPieHelperList.addAll(pieHelperList);
        }
        invalidate();
    }

    /**
     * Whether each slice shows its percentage, e.g. "25%" or "12.5%".
     */
    public void showPercentLabel(boolean show) {
        mShowPercentLabel = show;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        float diameter = Math.min(width, height);
        if (diameter <= 0 || mPieHelperList.isEmpty()) {
            return;
        }
        float radius = diameter / 2f;
        float centerX = getPaddingLeft() + width / 2f;
        float centerY = getPaddingTop() + height / 2f;
        mOval.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);

        float startAngle = -90f;
        for (PieHelper pieHelper : mPieHelperList) {
            float sweepAngle = pieHelper.getSweepAngle();
            mSlicePaint.setColor(pieHelper.getColor());
            canvas.drawArc(mOval, startAngle, sweepAngle, true, mSlicePaint);
            if (mShowPercentLabel && sweepAngle > 0f) {
                // The label sits at two thirds of the radius on the slice's middle angle.
                double middle = Math.toRadians(startAngle + sweepAngle / 2f);
                float labelX = centerX + (float) (Math.cos(middle) * radius * 2f / 3f);
                float labelY = centerY + (float) (Math.sin(middle) * radius * 2f / 3f)
                        - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
                canvas.drawText(formatPercent(pieHelper.getPercent()), labelX, labelY, mTextPaint);
            }
            startAngle += sweepAngle;
        }
    }

    /**
     * Whole numbers lose their decimals, so 40.0 shows as "40%" and 12.5 as "12.5%".
     */
    private String formatPercent(float percent) {
        if (percent == (int) percent) {
            return (int) percent + "%";
        }
        return percent + "%";
    }
}
