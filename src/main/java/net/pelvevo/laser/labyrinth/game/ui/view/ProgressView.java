/*
 * A progress bar that fills, from the left edge, the given fraction of the view's width across its
 * full height, using the primary color. Each constructor sets the paint color.
 */
package net.pelvevo.laser.labyrinth.game.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import net.pelvevo.laser.labyrinth.game.R;

/**
 * ProgressView is light progress bar.
 */
public final class ProgressView extends View {

  private final Paint paint = new Paint();
  /**
   * Starts at 1f, so a new view draws fully filled.
   */
  private float progress = 1f;

  public ProgressView(Context context) {
    super(context);
    applyPaintColor();
  }

  public ProgressView(Context context, AttributeSet attrs) {
    super(context, attrs);
    applyPaintColor();
  }

  public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    applyPaintColor();
  }

  private void applyPaintColor() {
    paint.setColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
  }

  public float getProgress() {
    return progress;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (canvas == null) return;
    // With progress 0.25 and a width of 400, the fill ends at x = 100. Progress is not clamped.
    canvas.drawRect(0f, 0f, canvas.getWidth() * progress, canvas.getHeight(), paint);
  }

  public void setProgress(float progress) {
    this.progress = progress;
    // invalidate schedules a redraw so the new fraction shows. It has to be called on the UI
    // thread.
    invalidate();
  }
}
