/*
 * Loads the board's colors and images once, when constructed: four colors come from resources, and
 * eight drawables are decoded and scaled to one square cell size taken from the field width. A
 * ninth image is the scaled mirror turned 90 degrees. The constructor sets every value, and the
 * getters only return them.
 */
package net.pelvevo.laser.labyrinth.game.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import androidx.core.content.ContextCompat;

import net.pelvevo.laser.labyrinth.game.R;

public final class BoardAssets {

  private int laserColor;
  public int getLaserColor() {
    return laserColor;
  }

  private int blockStrokeColor;
  public int getBlockStrokeColor() {
    return blockStrokeColor;
  }

  private int emptyColor;
  public int getEmptyColor(){
    return emptyColor;
  }

  private int strokeColor;
  public int getStrokeColor(){
    return strokeColor;
  }

  private float cellSize;
  public float getCellSize(){
    return cellSize;
  }

  private Bitmap lampOnBitmap;
  public Bitmap getLampOnBitmap(){
    return lampOnBitmap;
  }

  private Bitmap lampOffBitmap;
  public Bitmap getLampOffBitmap(){
    return lampOffBitmap;
  }

  private Bitmap lastLampOnBitmap;
  public Bitmap getLastLampOnBitmap(){
    return lastLampOnBitmap;
  }

  private Bitmap lastLampOffBitmap;
  public Bitmap getLastLampOffBitmap(){
    return lastLampOffBitmap;
  }

  private Bitmap mirrorBitmap;
  public Bitmap getMirrorBitmap(){
    return mirrorBitmap;
  }

  private Bitmap blockBitmap;
  public Bitmap getBlockBitmap(){
    return blockBitmap;
  }

  private Bitmap laserBitmap;
  public Bitmap getLaserBitmap(){
    return laserBitmap;
  }

  private Bitmap starOnBitmap;
  public Bitmap getStarOnBitmap(){
    return starOnBitmap;
  }

  /**
   * The scaled mirror turned 90 degrees clockwise, with the same square size as the other cell
   * images.
   */
  private Bitmap rotatedMirrorBitmap;
  public Bitmap getRotatedMirrorBitmap() {
    return rotatedMirrorBitmap;
  }

  public BoardAssets(Context context, int fieldWidth) {
    // ContextCompat resolves each color resource the same way on all API levels.
    this.laserColor = ContextCompat.getColor(context, R.color.laserColor);
    this.blockStrokeColor = ContextCompat.getColor(context, R.color.blockStroke);
    this.emptyColor = ContextCompat.getColor(context, R.color.emptyColor);
    this.strokeColor = ContextCompat.getColor(context, R.color.stroke);
    // Divides the field width by 7.8, so 780 px gives 100f and 1000 px gives about 128.2f.
    this.cellSize =  fieldWidth / 7.8f;
    Resources resources = context.getResources();
    this.lampOnBitmap = BitmapFactory.decodeResource(resources, R.drawable.lamp_on);
    this.lampOffBitmap = BitmapFactory.decodeResource(resources, R.drawable.lamp_off);
    this.lastLampOnBitmap = BitmapFactory.decodeResource(resources, R.drawable.last_lamp_on);
    this.lastLampOffBitmap = BitmapFactory.decodeResource(resources, R.drawable.last_lamp_off);
    this.mirrorBitmap = BitmapFactory.decodeResource(resources, R.drawable.mirror1_bold);
    this.blockBitmap = BitmapFactory.decodeResource(resources, R.drawable.block);
    this.laserBitmap = BitmapFactory.decodeResource(resources, R.drawable.laser);
    this.starOnBitmap = BitmapFactory.decodeResource(resources, R.drawable.star_on);
    // Truncation toward zero gives 128 for 128.2f. A fieldWidth below 8 gives 0 here, and
    // Bitmap.createScaledBitmap throws on a zero size, so callers need fieldWidth of at least 8.
    int bitmapSize = (int) cellSize;
    // Each decoded bitmap, at its drawable's full size, is replaced by a square copy of bitmapSize
    // on both sides. Passing true turns on filtering for smoother downscaling.
    this.lampOnBitmap = Bitmap.createScaledBitmap(lampOnBitmap, bitmapSize, bitmapSize, true);
    this.lampOffBitmap = Bitmap.createScaledBitmap(lampOffBitmap, bitmapSize, bitmapSize, true);
    this.lastLampOnBitmap = Bitmap.createScaledBitmap(lastLampOnBitmap, bitmapSize, bitmapSize, true);
    this.lastLampOffBitmap = Bitmap.createScaledBitmap(lastLampOffBitmap, bitmapSize, bitmapSize, true);
    this.mirrorBitmap= Bitmap.createScaledBitmap(mirrorBitmap, bitmapSize, bitmapSize, true);
    this.blockBitmap = Bitmap.createScaledBitmap(blockBitmap, bitmapSize, bitmapSize, true);
    this.laserBitmap = Bitmap.createScaledBitmap(laserBitmap, bitmapSize, bitmapSize, true);
    this.starOnBitmap = Bitmap.createScaledBitmap(starOnBitmap, bitmapSize, bitmapSize, true);
    Matrix matrix = new Matrix();
    matrix.postRotate(90);
    // Turning a square source keeps it bitmapSize by bitmapSize.
    this.rotatedMirrorBitmap = Bitmap.createBitmap(mirrorBitmap, 0, 0, bitmapSize, bitmapSize, matrix, true);
  }
}
