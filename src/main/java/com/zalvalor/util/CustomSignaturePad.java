package com.zalvalor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A pad to sign on with a finger. Strokes are drawn from touch events into a transparent bitmap
 * the size of the view; the stroke in progress is drawn on top until the finger lifts.
 */
public class CustomSignaturePad extends View {

    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path currentStroke = new Path();
    private Bitmap signatureBitmap;
    private Canvas signatureCanvas;
    private float lastX, lastY;
    private boolean empty = true;
    private OnSignedListener onSignedListener;

    public CustomSignaturePad(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokePaint.setColor(Color.BLACK);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnSignedListener(OnSignedListener listener) {
        onSignedListener = listener;
    }

    public boolean isEmpty() {
        return empty;
    }

    public void clear() {
        currentStroke.reset();
        if (signatureBitmap != null)
            signatureBitmap.eraseColor(Color.TRANSPARENT);
        empty = true;
        invalidate();
        if (onSignedListener != null)
            onSignedListener.onClear();
    }

    /**
     * The signature on a white background, the size of the pad (ready to be saved as JPEG).
     */
    public Bitmap getSignatureBitmap() {
        Bitmap result = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        if (signatureBitmap != null)
            drawFitted(canvas, signatureBitmap, result.getWidth(), result.getHeight());
        return result;
    }

    /**
     * Shows a saved signature, scaled to fit the pad, in place of what was drawn.
     */
    public void setSignatureBitmap(Bitmap signature) {
        ensureBitmap(getWidth() > 0 ? getWidth() : signature.getWidth(), getHeight() > 0 ? getHeight() : signature.getHeight());
        signatureBitmap.eraseColor(Color.TRANSPARENT);
        drawFitted(signatureCanvas, signature, signatureBitmap.getWidth(), signatureBitmap.getHeight());
        empty = false;
        invalidate();
        if (onSignedListener != null)
            onSignedListener.onSigned();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0)
            ensureBitmap(w, h);
    }

    /**
     * Makes the drawing bitmap w x h, keeping what was drawn, scaled to fit.
     */
    private void ensureBitmap(int w, int h) {
        if (signatureBitmap != null && signatureBitmap.getWidth() == w && signatureBitmap.getHeight() == h)
            return;
        Bitmap old = signatureBitmap;
        signatureBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        signatureCanvas = new Canvas(signatureBitmap);
        if (old != null)
            drawFitted(signatureCanvas, old, w, h);
    }

    private static void drawFitted(Canvas canvas, Bitmap bitmap, int w, int h) {
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
        canvas.drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;
        float x = event.getX(), y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking the stroke over.
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);
                currentStroke.reset();
                currentStroke.moveTo(x, y);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Curves through the midpoints give a smooth line.
                currentStroke.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                // The short segment makes a tap leave a dot.
                currentStroke.lineTo(x + 0.1f, y);
                ensureBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()));
                signatureCanvas.drawPath(currentStroke, strokePaint);
                currentStroke.reset();
                empty = false;
                if (onSignedListener != null)
                    onSignedListener.onSigned();
                break;
            case MotionEvent.ACTION_CANCEL:
                currentStroke.reset();
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (signatureBitmap != null)
            canvas.drawBitmap(signatureBitmap, 0, 0, null);
        canvas.drawPath(currentStroke, strokePaint);
    }

    public interface OnSignedListener {
        void onSigned();

        void onClear();
    }
}
