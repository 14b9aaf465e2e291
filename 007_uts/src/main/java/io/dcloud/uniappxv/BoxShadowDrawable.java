/*
 * Draws a CSS-style inset box shadow as four edge bands clipped to the drawable's rounded bounds.
 * The bands are trapezoids between the outer rectangle and an inner rectangle shifted by the
 * offset and shrunk by the spread. Without blur they are filled in one pass with the solid shadow
 * colour. With blur, each band gets its own gradient from the colour at the outer edge to
 * transparent at the inner edge. Alpha and colour filter go to the shared paint, and the shader is
 * cleared after every draw.
 */
package io.dcloud.uniappxv;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import io.dcloud.uniappxv.runtime.UniNativeBoxShadow;

/**
 * 在圆角边界内绘制四条边的阴影：
 * 每条边对应一个梯形，有模糊半径时用线性渐变淡出，内部不填充。
 */
public final class BoxShadowDrawable extends Drawable {

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Read on every draw, so changing it takes effect at the next draw or invalidate.
     */
    public UniNativeBoxShadow shadow = new UniNativeBoxShadow();
    // 圆角半径，按左上、右上、右下、左下顺序的 x/y 对
    public float[] cornerRadii = new float[]{0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f};

    public BoxShadowDrawable() {
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void draw(Canvas canvas) {
        // A shadow counts as absent only when it has no blur, no spread and no offset on either
        // axis. A negative spread or any offset still draws.
        boolean noShadow = shadow.getBlurRadius() <= 0f
                && shadow.getSpreadRadius() == 0f
                && shadow.getOffsetX() == 0f
                && shadow.getOffsetY() == 0f;
        if (getBounds().isEmpty() || noShadow) {
            return;
        }
        RectF rect = new RectF(getBounds());
        Path clipPath = new Path();
        // The clip keeps the bands inside the rounded corners given by cornerRadii.
        clipPath.addRoundRect(rect, cornerRadii, Path.Direction.CW);

        int saveCount = canvas.save();
        canvas.clipPath(clipPath);
        try {
            // 四个梯形分别对应左、上、右、下四条边，内部不填充。
            float offsetX = shadow.getOffsetX();
            float offsetY = shadow.getOffsetY();
            float spreadRadius = shadow.getSpreadRadius();
            float blurRadius = shadow.getBlurRadius();
            PointF p1 = new PointF(rect.left, rect.top);
            PointF p2 = new PointF(rect.right, rect.top);
            PointF p3 = new PointF(rect.right, rect.bottom);
            PointF p4 = new PointF(rect.left, rect.bottom);
            // The inner corners are the outer corners moved by the offset and pulled inward by the
            // spread. For bounds (0,0,100,100) with spread 10 and no offset, p5..p8 are (10,10),
            // (90,10), (90,90), (10,90). The left band is then (0,0),(10,10),(10,90),(0,100).
            PointF p5 = new PointF(p1.x + offsetX + spreadRadius, p1.y + offsetY + spreadRadius);
            PointF p6 = new PointF(p2.x + offsetX - spreadRadius, p2.y + offsetY + spreadRadius);
            PointF p7 = new PointF(p3.x + offsetX - spreadRadius, p3.y + offsetY - spreadRadius);
            PointF p8 = new PointF(p4.x + offsetX + spreadRadius, p4.y + offsetY - spreadRadius);

            Path path = new Path();
            // Without blur, all four trapezoids go into one path and are filled in a single pass
            // with the shadow color.
            if (blurRadius <= 0f) {
                // A gradient whose two stops share one colour paints a flat fill, so the solid
                // case goes through the same shader path as the blurred case.
                paint.setShader(new LinearGradient(0f, 0f, 0f, 1f,
                        shadow.getColor(), shadow.getColor(), Shader.TileMode.CLAMP));
                path.moveTo(p1.x, p1.y);
                path.lineTo(p5.x, p5.y);
                path.lineTo(p8.x, p8.y);
                path.lineTo(p4.x, p4.y);
                path.close();

                path.moveTo(p1.x, p1.y);
                path.lineTo(p2.x, p2.y);
                path.lineTo(p6.x, p6.y);
                path.lineTo(p5.x, p5.y);
                path.close();

                path.moveTo(p2.x, p2.y);
                path.lineTo(p3.x, p3.y);
                path.lineTo(p7.x, p7.y);
                path.lineTo(p6.x, p6.y);
                path.close();

                path.moveTo(p4.x, p4.y);
                path.lineTo(p3.x, p3.y);
                path.lineTo(p7.x, p7.y);
                path.lineTo(p8.x, p8.y);
                path.close();
                canvas.drawPath(path, paint);
                return;
            }

            // Each gradient runs from a band's outer edge to its inner corner: horizontal for the
            // left and right bands, vertical for the top and bottom. Its length therefore comes
            // from offset and spread; the blur radius only chooses this branch.
            Shader[] shaders = new Shader[]{
                    new LinearGradient(p1.x, p5.y, p5.x, p5.y,
                            new int[]{shadow.getColor(), Color.TRANSPARENT},
                            new float[]{0f, 1f}, Shader.TileMode.CLAMP),
                    new LinearGradient(p5.x, p1.y, p5.x, p5.y,
                            new int[]{shadow.getColor(), Color.TRANSPARENT},
                            new float[]{0f, 1f}, Shader.TileMode.CLAMP),
                    new LinearGradient(p2.x, p6.y, p6.x, p6.y,
                            new int[]{shadow.getColor(), Color.TRANSPARENT},
                            new float[]{0f, 1f}, Shader.TileMode.CLAMP),
                    new LinearGradient(p8.x, p4.y, p8.x, p8.y,
                            new int[]{shadow.getColor(), Color.TRANSPARENT},
                            new float[]{0f, 1f}, Shader.TileMode.CLAMP)
            };

            // Each band is rebuilt and drawn on its own, because each one needs a different
            // shader.
            path.reset();
            path.moveTo(p1.x, p1.y);
            path.lineTo(p5.x, p5.y);
            path.lineTo(p8.x, p8.y);
            path.lineTo(p4.x, p4.y);
            path.close();
            paint.setShader(shaders[0]);
            canvas.drawPath(path, paint);

            path.reset();
            path.moveTo(p1.x, p1.y);
            path.lineTo(p2.x, p2.y);
            path.lineTo(p6.x, p6.y);
            path.lineTo(p5.x, p5.y);
            path.close();
            paint.setShader(shaders[1]);
            canvas.drawPath(path, paint);

            path.reset();
            path.moveTo(p2.x, p2.y);
            path.lineTo(p3.x, p3.y);
            path.lineTo(p7.x, p7.y);
            path.lineTo(p6.x, p6.y);
            path.close();
            paint.setShader(shaders[2]);
            canvas.drawPath(path, paint);

            path.reset();
            path.moveTo(p4.x, p4.y);
            path.lineTo(p3.x, p3.y);
            path.lineTo(p7.x, p7.y);
            path.lineTo(p8.x, p8.y);
            path.close();
            paint.setShader(shaders[3]);
            canvas.drawPath(path, paint);
        } finally {
            // The shader is cleared and the canvas clip restored even if drawing throws, so the
            // paint holds no stale gradient.
            paint.setShader(null);
            canvas.restoreToCount(saveCount);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha applies to the shared paint and so to all four bands.
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // The shadow is always partly transparent and never covers its bounds fully.
        return PixelFormat.TRANSLUCENT;
    }
}
