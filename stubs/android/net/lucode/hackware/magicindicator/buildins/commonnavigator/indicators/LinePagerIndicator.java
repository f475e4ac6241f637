// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator): LinePagerIndicator, a line under the title that follows the scroll.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

import java.util.List;

public class LinePagerIndicator extends View implements IPagerIndicator {
    public static final int MODE_EXACTLY = 2;
    private int mMode;
    private float mYOffset, mLineWidth;
    private Integer[] mColors = {0xFF000000};
    private List<Rect> mPositions;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mLine = new RectF();

    public LinePagerIndicator(Context context) {
        super(context);
    }

    /** MODE_EXACTLY: lineWidth wide, centred under the title; otherwise as wide as the title. */
    public void setMode(int mode) {
        mMode = mode;
    }

    public void setYOffset(float yOffset) {
        mYOffset = yOffset;
    }

    public void setLineWidth(float lineWidth) {
        mLineWidth = lineWidth;
    }

    public void setColors(Integer... colors) {
        mColors = colors;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(mLine, mPaint);
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
        if (mPositions == null || mPositions.isEmpty()) {
            return;
        }
        int n = mColors.length;
        mPaint.setColor((Integer) new ArgbEvaluator().evaluate(offset, mColors[position % n], mColors[(position + 1) % n]));
        Rect a = title(position), b = title(position + 1);
        // Any mode but MODE_EXACTLY spans the whole title bounds here, while the library's
        // MODE_WRAP_CONTENT spans only the title's content.
        float wa = mMode == MODE_EXACTLY ? mLineWidth : a.width(), wb = mMode == MODE_EXACTLY ? mLineWidth : b.width();
        float center = a.exactCenterX() + (b.exactCenterX() - a.exactCenterX()) * offset, w = wa + (wb - wa) * offset;
        float bottom = getHeight() - mYOffset;
        // The height is fixed at 3dp here, while the library sets it with setLineHeight and moves
        // both ends through interpolators, not linearly.
        mLine.set(center - w / 2, bottom - UIUtil.dip2px(getContext(), 3), center + w / 2, bottom);
        invalidate();
    }

    private Rect title(int index) {
        return mPositions.get(Math.max(0, Math.min(index, mPositions.size() - 1)));
    }

    @Override
    public void onPositionDataProvide(List<Rect> dataList) {
        mPositions = dataList;
    }
}
