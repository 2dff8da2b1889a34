package com.zalvalor.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zalvalor.trackn.R;

/**
 * A label shaped as a triangle joined to a rectangle, like a tag or an arrow button: the triangle
 * points left (trlvIsLeft, the default) or right. The rectangle's outer corners may be rounded,
 * the shape may be outlined, and a small circle may sit in the triangle near the rectangle, like
 * the hole of a tag.
 */
public class TriangleRectangleLabelView extends View {

    private final int bgColor, circleColor, lineColor;
    private final float circleRadius, circleSpaceRectangle, lineWidth, roundRectRadius, roundRectWidth;
    private final boolean isDrawRoundRect, isLeft, isShowCircle, isShowLine;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public TriangleRectangleLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TriangleRectangleLabelView);
        try {
            bgColor = a.getColor(R.styleable.TriangleRectangleLabelView_trlvBgColor, Color.DKGRAY);
            circleColor = a.getColor(R.styleable.TriangleRectangleLabelView_trlvCircleColor, Color.WHITE);
            circleRadius = a.getDimension(R.styleable.TriangleRectangleLabelView_trlvCircleRadius, 3 * density);
            circleSpaceRectangle = a.getDimension(R.styleable.TriangleRectangleLabelView_trlvCircleSpaceRectangle, 4 * density);
            isDrawRoundRect = a.getBoolean(R.styleable.TriangleRectangleLabelView_trlvIsDrawRoundRect, true);
            isLeft = a.getBoolean(R.styleable.TriangleRectangleLabelView_trlvIsLeft, true);
            isShowCircle = a.getBoolean(R.styleable.TriangleRectangleLabelView_trlvIsShowCircle, true);
            isShowLine = a.getBoolean(R.styleable.TriangleRectangleLabelView_trlvIsShowLine, false);
            lineColor = a.getColor(R.styleable.TriangleRectangleLabelView_trlvLineColor, Color.WHITE);
            lineWidth = a.getDimension(R.styleable.TriangleRectangleLabelView_trlvLineWidth, density);
            roundRectRadius = a.getDimension(R.styleable.TriangleRectangleLabelView_trlvRoundRectRadius, 4 * density);
            roundRectWidth = a.getDimension(R.styleable.TriangleRectangleLabelView_trlvRoundRectWidth, 0);
        } finally {
            a.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth(), h = getHeight();
        if (w <= 0 || h <= 0)
            return;
        // Drawn pointing left; a right label is the mirror image.
        canvas.save();
        if (!isLeft)
            canvas.scale(-1, 1, w / 2, h / 2);

        // The outline is kept inside the view by insetting the shape by half the line.
        float inset = isShowLine ? lineWidth / 2 : 0;
        float left = inset, top = inset, right = w - inset, bottom = h - inset;
        // Without a rectangle width the triangle is half as wide as the view is high.
        float tipWidth = roundRectWidth > 0 ? Math.max(0, w - roundRectWidth) : Math.min(h / 2, w);
        float base = left + tipWidth;
        float r = isDrawRoundRect ? Math.min(roundRectRadius, Math.min(right - base, bottom - top) / 2) : 0;

        path.reset();
        path.moveTo(left, h / 2);
        path.lineTo(base, top);
        path.lineTo(right - r, top);
        if (r > 0)
            path.arcTo(new RectF(right - 2 * r, top, right, top + 2 * r), 270, 90);
        path.lineTo(right, bottom - r);
        if (r > 0)
            path.arcTo(new RectF(right - 2 * r, bottom - 2 * r, right, bottom), 0, 90);
        path.lineTo(base, bottom);
        path.close();

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(bgColor);
        canvas.drawPath(path, paint);

        if (isShowLine) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(lineWidth);
            paint.setColor(lineColor);
            canvas.drawPath(path, paint);
        }

        if (isShowCircle) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(circleColor);
            canvas.drawCircle(base - circleSpaceRectangle - circleRadius, h / 2, circleRadius, paint);
        }
        canvas.restore();
    }
}
