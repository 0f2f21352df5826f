package com.melvovio.app.modules.voting;

/**
 * One slice of a PieChartView: its share of the whole in percent and its fill color.
 */
public class PieHelper {

    private float mPercent;
    private int mColor;

    /**
     * @param percent share of the pie, 0 to 100
     * @param color   fill color as an ARGB int, e.g. from Color.parseColor
     */
    public PieHelper(float percent, int color) {
        this.mPercent = percent;
        this.mColor = color;
    }

    public float getPercent() {
        return mPercent;
    }

    public int getColor() {
        return mColor;
    }

    /**
     * Sweep angle of the slice in degrees, e.g. 25 percent gives 90.
     */
    public float getSweepAngle() {
        return mPercent * 360f / 100f;
    }
}
