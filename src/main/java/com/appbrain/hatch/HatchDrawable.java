/*
 * Draws one diagonal hatch line onto a small tile over a base color, then repeats that tile in
 * both directions through a bitmap shader. All the work happens once in the constructor, and draw
 * just fills the canvas clip with that paint.
 */
package com.appbrain.hatch;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.appbrain.l.DisplayUtils;

/**
 * A drawable filled with a repeating pattern of diagonal lines on a base color.
 */
public class HatchDrawable extends Drawable {

  private Paint paint;

  public HatchDrawable(int baseColor, int lineColor) {
    int size = DisplayUtils.dpToPx(4.0F);
    Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
    Paint linePaint = new Paint();
    linePaint.setColor(lineColor);
    linePaint.setStrokeWidth(size / 5f);
    Canvas c = new Canvas(bitmap);
    c.drawColor(baseColor);
    c.drawLine(0, size, size, 0, linePaint);
    // These two lines cross the top-left and bottom-right corners, so the stroke pieces cut off at
    // tile edges join the neighbouring tiles' diagonals.
    c.drawLine(-size, size, size, -size, linePaint);
    c.drawLine(0, size * 2, size * 2, 0, linePaint);
    paint = new Paint();
    paint.setShader(new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
  }

  @Override
  public void setAlpha(int alpha) {
  }

  @Override
  public void setColorFilter(ColorFilter colorFilter) {
  }

  @Override
  public int getOpacity() {
    return PixelFormat.OPAQUE;
  }

  @Override
  public void draw(Canvas canvas) {
    canvas.drawPaint(paint);
  }
}
