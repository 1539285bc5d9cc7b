package valleVel.com.modules.colorPicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

/**
 * Color Picker View
 *
 * Top: hue (x, 0..360 from left to right) and saturation (y, full at the top, none at the bottom).
 * Bottom strip: value (x, black on the left, full brightness on the right).
 * Every color is reachable: black at the left end of the strip, white at the bottom of the field
 * with the strip at its right end.
 */
public class ColorPicker extends View {

    /** Hue, saturation, value of the shown color */
    private final float[] mHsv = new float[]{0f, 0f, 1f};
    /** Chosen color, kept exactly as set until the user touches the view */
    private int mColor = Color.WHITE;

    /** Height of the value strip and gap above it */
    private final int mStripHeight;
    private final int mGap;

    /** Paints */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mMarkerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** Touched area: 0 = none, 1 = hue/saturation field, 2 = value strip */
    private int mTouchArea;

    /**
     * Constructor
     * @param context Context
     */
    public ColorPicker(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        mStripHeight = (int) (40 * density);
        mGap = (int) (16 * density);
        mMarkerPaint.setStyle(Paint.Style.STROKE);
        mMarkerPaint.setStrokeWidth(3 * density);
    }

    /**
     * @return the chosen color
     */
    public int getColor() {
        return mColor;
    }

    /**
     * Show a given color
     * @param color Color
     */
    public void setColor(int color) {
        mColor = color;
        Color.colorToHSV(color, mHsv);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Full width offered by the parent, about as high as wide
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? mStripHeight * 8 : MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(width, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int fieldHeight = getFieldHeight();

        // Hue field: pure hues, faded to white downwards, darkened by the value
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            hues[i] = Color.HSVToColor(new float[]{i * 60f, 1f, 1f});
        }
        mPaint.setShader(new LinearGradient(0, 0, width, 0, hues, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, width, fieldHeight, mPaint);
        mPaint.setShader(new LinearGradient(0, 0, 0, fieldHeight, Color.TRANSPARENT, Color.WHITE, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, width, fieldHeight, mPaint);
        mPaint.setShader(null);
        mPaint.setColor(Color.argb(Math.round((1f - mHsv[2]) * 255), 0, 0, 0));
        canvas.drawRect(0, 0, width, fieldHeight, mPaint);

        // Value strip: from black to the chosen hue and saturation at full brightness
        int stripTop = fieldHeight + mGap;
        int brightest = Color.HSVToColor(new float[]{mHsv[0], mHsv[1], 1f});
        mPaint.setShader(new LinearGradient(0, 0, width, 0, Color.BLACK, brightest, Shader.TileMode.CLAMP));
        canvas.drawRect(0, stripTop, width, getHeight(), mPaint);
        mPaint.setShader(null);

        // Markers, black on light colors, white on dark ones
        mMarkerPaint.setColor(mHsv[2] > 0.5f ? Color.BLACK : Color.WHITE);
        float x = mHsv[0] / 360f * width;
        float y = (1f - mHsv[1]) * fieldHeight;
        canvas.drawCircle(x, y, mGap / 2f, mMarkerPaint);
        float valueX = mHsv[2] * width;
        canvas.drawRect(valueX - mGap / 4f, stripTop, valueX + mGap / 4f, getHeight(), mMarkerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int width = Math.max(getWidth(), 1);
        int fieldHeight = Math.max(getFieldHeight(), 1);
        // The area is chosen on touch down, so a drag stays in it
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mTouchArea = event.getY() <= fieldHeight ? 1 : event.getY() >= fieldHeight + mGap ? 2 : 0;
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        float fractionX = Math.min(Math.max(event.getX() / width, 0f), 1f);
        if (mTouchArea == 1) {
            // Hue 360 is the same as 0, so stay just below it
            mHsv[0] = Math.min(fractionX * 360f, 359.9f);
            mHsv[1] = 1f - Math.min(Math.max(event.getY() / fieldHeight, 0f), 1f);
        } else if (mTouchArea == 2) {
            mHsv[2] = fractionX;
        }
        if (mTouchArea != 0) {
            mColor = Color.HSVToColor(mHsv);
            invalidate();
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
        }
        return true;
    }

    // --------------------------------------------------------------------------------------------
    // Private helper
    // --------------------------------------------------------------------------------------------

    /**
     * @return height of the hue/saturation field above the gap and the value strip
     */
    private int getFieldHeight() {
        return getHeight() - mStripHeight - mGap;
    }
}
