package me.zentalix.kholood.Views.Draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that draws its image inside a circle. The image is scaled to cover the content area
 * (the view size less its padding) and centred, as centerCrop would; the circle's diameter is the
 * shorter side of that area. The view's background is still drawn as a plain rectangle behind
 * the circle.
 */
public class CircleImageView extends ImageView {

    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Matrix shaderMatrix = new Matrix();

    /**
     * The drawable the shader was last built from; a different one from getDrawable() means the
     * image was replaced and the shader must be built again.
     */
    private Drawable shaderDrawable;
    private Bitmap bitmap;

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Nothing to draw without an image or before the view has a size.
        if (drawable == null || contentWidth <= 0 || contentHeight <= 0) {
            return;
        }

        if (drawable != shaderDrawable) {
            bitmap = toBitmap(drawable, contentWidth, contentHeight);
            shaderDrawable = drawable;
            bitmapPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
        // Worked out on every draw, since the size or padding may have changed since the last one.
        updateShaderMatrix(contentWidth, contentHeight);

        float radius = Math.min(contentWidth, contentHeight) / 2f;
        canvas.drawCircle(getPaddingLeft() + contentWidth / 2f, getPaddingTop() + contentHeight / 2f, radius, bitmapPaint);
    }

    /**
     * A BitmapDrawable gives its own bitmap. Any other drawable is painted into a new bitmap of its
     * intrinsic size, or of the content size when it has none (a colour, for example).
     */
    private Bitmap toBitmap(Drawable drawable, int contentWidth, int contentHeight) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : contentWidth;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : contentHeight;
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        // ImageView keeps its own bounds on the drawable, so they are put back after painting.
        Rect bounds = drawable.copyBounds();
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        drawable.setBounds(bounds);
        return result;
    }

    /**
     * Scales the bitmap so that it covers the content area and centres it there. For example, a
     * 200 x 100 bitmap in a 100 x 100 area is scaled by 1 and moved 50 px left.
     */
    private void updateShaderMatrix(int contentWidth, int contentHeight) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        float scale;
        float dx = 0;
        float dy = 0;

        if (bitmapWidth * contentHeight > contentWidth * bitmapHeight) {
            // Wider than the area: fit the height and crop the sides.
            scale = contentHeight / (float) bitmapHeight;
            dx = (contentWidth - bitmapWidth * scale) * 0.5f;
        } else {
            // Taller than the area: fit the width and crop top and bottom.
            scale = contentWidth / (float) bitmapWidth;
            dy = (contentHeight - bitmapHeight * scale) * 0.5f;
        }

        shaderMatrix.setScale(scale, scale);
        shaderMatrix.postTranslate(dx + getPaddingLeft(), dy + getPaddingTop());
        bitmapPaint.getShader().setLocalMatrix(shaderMatrix);
    }
}
