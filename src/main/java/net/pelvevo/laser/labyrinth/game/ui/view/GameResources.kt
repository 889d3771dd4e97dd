/*
 * Loads the game's colors from resources, derives a cell size from the view width, and decodes
 * drawables into bitmaps of one square cell. The init block runs after all property initializers,
 * so it replaces each decoded bitmap with a scaled copy. It then builds a rotated mirror from the
 * already scaled mirror bitmap. Everything is computed once, at construction.
 */
package net.pelvevo.laser.labyrinth.game.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import androidx.core.content.ContextCompat
import net.pelvevo.laser.labyrinth.game.R

/**
 * Manages resources of game specifics such as colors, bitmaps and sizes.
 */
class GameResources(context: Context, viewWidth: Int) {

    // Colors
    var laserColor: Int = ContextCompat.getColor(context, R.color.laserColor)
    var blockStroke: Int = ContextCompat.getColor(context, R.color.blockStroke)
    var emptyColor: Int = ContextCompat.getColor(context, R.color.emptyColor)
    var strokeColor: Int = ContextCompat.getColor(context, R.color.stroke)

    // Others
    var cellSize: Float = viewWidth / 7.8F

    // Bitmaps
    var lampOnBitmap: Bitmap? = BitmapFactory.decodeResource(context.resources, R.drawable.lamp_on)
    var lampOffBitmap: Bitmap? = BitmapFactory.decodeResource(context.resources, R.drawable.lamp_off)
    var lastLampOnBitmap: Bitmap? = BitmapFactory.decodeResource(context.resources, R.drawable.last_lamp_on)
    var lastLampOffBitmap: Bitmap? = BitmapFactory.decodeResource(context.resources, R.drawable.last_lamp_off)
    var mirror1Bitmap: Bitmap? = BitmapFactory.decodeResource(context.resources, R.drawable.mirror1_bold)
    var blockBitmap: Bitmap? = BitmapFactory.decodeResource(context.resources, R.drawable.block)
    var laserBitmap: Bitmap? = BitmapFactory.decodeResource(context.resources, R.drawable.laser)
    var starBitmap: Bitmap? = BitmapFactory.decodeResource(context.resources, R.drawable.star_on)
    var mirror1RotatedBitmap: Bitmap?

    init {
        // Truncates toward zero, so a width of 500 (cell about 64.1) gives 64; every scaled bitmap
        // uses this integer size.
        val iCellSize = cellSize.toInt()

        // The !! throws if a drawable failed to decode to null; true turns on filtering when
        // scaling.
        lampOnBitmap = Bitmap.createScaledBitmap(lampOnBitmap!!, iCellSize, iCellSize, true)
        lampOffBitmap = Bitmap.createScaledBitmap(lampOffBitmap!!, iCellSize, iCellSize, true)
        lastLampOnBitmap = Bitmap.createScaledBitmap(lastLampOnBitmap!!, iCellSize, iCellSize, true)
        lastLampOffBitmap = Bitmap.createScaledBitmap(lastLampOffBitmap!!, iCellSize, iCellSize, true)
        mirror1Bitmap = Bitmap.createScaledBitmap(mirror1Bitmap!!, iCellSize, iCellSize, true)
        blockBitmap = Bitmap.createScaledBitmap(blockBitmap!!, iCellSize, iCellSize, true)
        laserBitmap = Bitmap.createScaledBitmap(laserBitmap!!, iCellSize, iCellSize, true)
        starBitmap = Bitmap.createScaledBitmap(starBitmap!!, iCellSize, iCellSize, true)

        val matrixRotate = Matrix()
        matrixRotate.postRotate(90F)
        // Rotates the scaled mirror by 90 degrees; the region 0..iCellSize only matches the whole
        // source because scaling happened first.
        mirror1RotatedBitmap = Bitmap.createBitmap(mirror1Bitmap!!, 0, 0, iCellSize, iCellSize, matrixRotate, true)
    }
}
