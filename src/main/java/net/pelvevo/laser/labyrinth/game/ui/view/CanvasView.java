/*
 * A bare view that hands its canvas to a drawing callback given at construction, so the caller's
 * code renders the content.
 */
package net.pelvevo.laser.labyrinth.game.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * CanvasView will call 'drawListener' function when onDraw method is called.
 */
public final class CanvasView extends View {

  /**
   * Being a Kotlin function type, a Java implementation must return Unit.INSTANCE.
   */
  private final Function1<? super Canvas, Unit> drawListener;

  public CanvasView(Context context, Function1<? super Canvas, Unit> drawListener) {
    super(context);
    this.drawListener = drawListener;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // The guard makes sure the callback never receives null.
    if (canvas != null) {
      drawListener.invoke(canvas);
    }
  }
}
