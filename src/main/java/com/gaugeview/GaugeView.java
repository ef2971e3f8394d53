/*
 * Draws a round gauge whose scale covers 300 degrees, leaving 30 degrees empty on each side of the
 * bottom, with 51 ticks of which every fifth carries a value label. It also draws the current
 * value, the unit text and a needle. setScale stores the range, decimal digits and unit, and
 * setTargetValue stores the value and its formatted text; both invalidate so onDraw repaints.
 * getNeedleAngle uses the same angle mapping as the ticks, so the needle lines up with the labels.
 */
package com.gaugeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.renritro.common.Misc;

/// 원형 게이지 : 바깥 림, 눈금(scale), 바늘(needle), 값과 단위 글자
public class GaugeView extends View {
    private static final float SCALE_START_ANGLE = 30f;    // 아래쪽에서 양옆으로 비워두는 각도
    private static final int DIVISIONS = 10;
    private static final int SUBDIVISIONS = 5;

    private double mScaleStartValue = 0, mScaleEndValue = 100;
    /**
     * Decimal places for both the value text and the labels; the value text is formatted when
     * setTargetValue runs, so a later setScale changes its format only from the next value on.
     */
    private int mDigit = 1;
    private double mValue;
    private String mTextValue = "", mTextUnit = "";
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public GaugeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScale(double startValue, double endValue, int digit, String unit) {
        mScaleStartValue = startValue;
        mScaleEndValue = endValue;
        mDigit = digit;
        mTextUnit = unit;
        invalidate();
    }

    public void setTargetValue(double value) {
        mValue = value;
        mTextValue = Misc.toFixedFloatPointString(value, mDigit);
        invalidate();
    }

    /// 바늘 각도 : 12시 방향 0도, 시계방향 +, 눈금 밖의 값은 양끝에 멈춘다
    public float getNeedleAngle() {
        // With a 0..100 scale, value 25 gives ratio 0.25 and an angle of 30 - 180 + 0.25 * 300 =
        // -75; value 150 is clamped to ratio 1, which gives 150.
        double ratio = (mValue - mScaleStartValue) / (mScaleEndValue - mScaleStartValue);
        ratio = Math.max(0, Math.min(1, ratio));
        return (float) (SCALE_START_ANGLE - 180 + ratio * (360 - 2 * SCALE_START_ANGLE));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        // The radius is 95% of half the shorter side, so the rim fits inside a view that is not
        // square.
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = size / 2f * 0.95f;

        // outer rim, face
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.DKGRAY);
        canvas.drawCircle(cx, cy, r, mPaint);
        mPaint.setColor(Color.rgb(30, 30, 30));
        canvas.drawCircle(cx, cy, r * 0.92f, mPaint);

        // scale
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(size / 150f);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(size / 18f);
        float sweep = 360 - 2 * SCALE_START_ANGLE;
        int ticks = DIVISIONS * SUBDIVISIONS;
        for (int i = 0; i <= ticks; i++) {
            // The step angle goes from -150 to 150, with 0 pointing up; i = 0 gives -150, the
            // lower-left end of the scale.
            double a = Math.toRadians(SCALE_START_ANGLE - 180 + sweep * i / ticks);
            // sin gives the x offset and -cos the y offset because screen y grows downward; at
            // -150 degrees this is (-0.5, 0.866), left and down.
            float sin = (float) Math.sin(a), cos = (float) -Math.cos(a);
            // Every fifth step is a major tick at 12% of r, and the others are minor ticks at 6%.
            float len = (i % SUBDIVISIONS == 0) ? r * 0.12f : r * 0.06f;
            canvas.drawLine(cx + sin * r * 0.85f, cy + cos * r * 0.85f, cx + sin * (r * 0.85f - len), cy + cos * (r * 0.85f - len), mPaint);
            if (i % SUBDIVISIONS == 0) {
                // On a 0..100 scale, i = 25 gives the label 50.
                double label = mScaleStartValue + (mScaleEndValue - mScaleStartValue) * i / ticks;
                // Labels sit at 60% of r, and adding a third of the text size lowers the baseline
                // so the text sits nearer that point.
                canvas.drawText(Misc.toFixedFloatPointString(label, mDigit), cx + sin * r * 0.6f, cy + cos * r * 0.6f + mPaint.getTextSize() / 3, mPaint);
            }
        }

        // value, unit
        mPaint.setTextSize(size / 10f);
        canvas.drawText(mTextValue, cx, cy + r * 0.45f, mPaint);
        mPaint.setTextSize(size / 16f);
        canvas.drawText(mTextUnit, cx, cy + r * 0.62f, mPaint);

        // needle
        canvas.save();
        // The canvas is rotated about the centre, so the needle is drawn as an upright rectangle
        // from 0.8r above the centre to 0.1r below it; save and restore keep the rotation off
        // later drawing.
        canvas.rotate(getNeedleAngle(), cx, cy);
        mPaint.setColor(Color.RED);
        mRect.set(cx - size / 80f, cy - r * 0.8f, cx + size / 80f, cy + r * 0.1f);
        canvas.drawRect(mRect, mPaint);
        canvas.restore();
        mPaint.setColor(Color.LTGRAY);
        // The hub is drawn after restore and on top of the needle's base.
        canvas.drawCircle(cx, cy, size / 25f, mPaint);
    }
}
