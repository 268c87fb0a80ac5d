/*
 * Lets the user pick a square crop of a picture. setImageSrc decodes the picture, and fitToFrame
 * scales and centres it through one Matrix so it covers the crop frame. onTouchEvent moves that
 * same Matrix as the user drags, and clip redraws the picture with it to cut out what lies under
 * the frame. The frame is recomputed from the current size each time, so drawing, dragging and
 * clipping agree on it.
 */
package com.t4f.tgs.sdkfileserver.profile.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.t4f.tgs.sdkfileserver.profile.R;

import java.io.InputStream;

/**
 * Shows a picture under a square crop frame, drawn as a circle (t4fClipType circle) or a
 * rectangle. The picture first covers the frame and can be dragged under it; clip() returns the
 * picture's pixels under the frame.
 */
public class ClipViewLayout extends FrameLayout {

    /**
     * The t4fClipType value that draws a circle; it is also the default, and any other value draws
     * a rectangle.
     */
    private static final int TYPE_CIRCLE = 1;

    private final ImageView imageView;
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int clipType;
    private final float horizontalPadding;
    private Bitmap bitmap;
    private float lastX, lastY;

    public ClipViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ClipViewLayout);
        clipType = a.getInt(R.styleable.ClipViewLayout_t4fClipType, TYPE_CIRCLE);
        a.recycle();
        horizontalPadding = 30 * getResources().getDisplayMetrics().density;
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        addView(imageView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setImageSrc(Uri uri) {
        // Cleared first so a picture that fails to open leaves an empty view rather than the
        // previous picture.
        bitmap = null;
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Log.e("ClipViewLayout", "setImageSrc " + uri + ": " + e);
        }
        imageView.setImageBitmap(bitmap);
        fitToFrame();
    }

    /** The crop frame: the largest centred square that keeps horizontalPadding on each side. */
    private RectF frame() {
        // Example: a 1080x1920 view at density 3 has 90 px padding, so side = 1080 - 180 = 900,
        // left = 90 and top = (1920 - 900) / 2 = 510.
        float side = Math.min(getWidth(), getHeight()) - 2 * horizontalPadding;
        float left = (getWidth() - side) / 2, top = (getHeight() - side) / 2;
        return new RectF(left, top, left + side, top + side);
    }

    /** Scales the picture to cover the frame and centres it on the frame. */
    private void fitToFrame() {
        // Before the first layout the width is 0; onSizeChanged calls this again once the size is
        // known.
        if (bitmap == null || getWidth() == 0) {
            return;
        }
        RectF frame = frame();
        // Taking the larger ratio makes the picture cover the whole frame. A 3000x2000 picture on
        // a 900 px frame gets scale max(0.3, 0.45) = 0.45, or 1350x900, and overhangs the frame by
        // 225 px on each side.
        float scale = Math.max(frame.width() / bitmap.getWidth(), frame.height() / bitmap.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate(frame.centerX() - bitmap.getWidth() * scale / 2,
                frame.centerY() - bitmap.getHeight() * scale / 2);
        imageView.setImageMatrix(matrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitToFrame();
    }

    /** Drags the picture, never so far that part of the frame is left uncovered. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            matrix.mapRect(image);
            RectF frame = frame();
            // The step is clamped so the picture's left edge never moves right of the frame's left
            // edge and its right edge never moves left of the frame's right edge. The vertical
            // step follows the same rule.
            float dx = Math.max(frame.right - image.right, Math.min(frame.left - image.left, event.getX() - lastX));
            float dy = Math.max(frame.bottom - image.bottom, Math.min(frame.top - image.top, event.getY() - lastY));
            matrix.postTranslate(dx, dy);
            imageView.setImageMatrix(matrix);
        }
        // Updated on every event, including ACTION_DOWN, so the first move is measured from where
        // the finger went down. Returning true on ACTION_DOWN is what brings the following
        // ACTION_MOVE events here.
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    /** Dims everything outside the frame and outlines the frame. */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        RectF frame = frame();
        Path path = new Path();
        // EVEN_ODD turns the frame shape into a hole in the full-view rectangle, so only the area
        // outside the frame is dimmed.
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (clipType == TYPE_CIRCLE) {
            path.addCircle(frame.centerX(), frame.centerY(), frame.width() / 2, Path.Direction.CW);
        } else {
            path.addRect(frame, Path.Direction.CW);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(Color.WHITE);
        if (clipType == TYPE_CIRCLE) {
            canvas.drawCircle(frame.centerX(), frame.centerY(), frame.width() / 2, paint);
        } else {
            canvas.drawRect(frame, paint);
        }
    }

    /** The picture's pixels under the frame, or null when no picture could be read. */
    public Bitmap clip() {
        if (bitmap == null) {
            return null;
        }
        RectF frame = frame();
        // The result is frame-sized in view pixels, not in the picture's own resolution, and it is
        // square even for a circular frame.
        Bitmap out = Bitmap.createBitmap(Math.round(frame.width()), Math.round(frame.height()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        // The shift puts the frame's top-left corner at (0, 0), so the on-screen matrix places the
        // picture exactly as shown.
        canvas.translate(-frame.left, -frame.top);
        canvas.drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }
}
