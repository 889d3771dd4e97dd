/*
 * Models one square of the laser grid: its screen centre, a type code, its linked neighbours and a
 * lazily built bounds square. A beam's direction is not stored. nextTiles infers it from which
 * link of the previous tile points here, then keeps or turns it, so neighbour links need to be set
 * before a beam is traced.
 */
package net.pelvevo.laser.labyrinth.game.levels

import android.graphics.RectF

class LaserTile(var x: Float, var y: Float, private val radius: Float = 0f, var type: String = TYPE_FIELD, var state: Int = 0) {

    companion object {
        const val TYPE_FIELD = "a"
        const val TYPE_LAMP = "b"
        const val TYPE_LAST_LAMP = "c"
        const val TYPE_BLOCK = "d"
        const val TYPE_MIRROR1 = "e"
        const val TYPE_MIRROR1_ROTATED = "f"
        const val TYPE_STAR = "i"
        const val TYPE_STAR_LOSE = "j"
        const val TYPE_BORDER = "-"
        const val TYPE_START = "g"
        const val TYPE_TMP = "h"
    }

    // GameView's names: up is the tile above on the screen, right the one below, down the one to
    // the left and left the one to the right. The comments below speak of screen directions.
    var up: LaserTile? = null
    var right: LaserTile? = null
    var down: LaserTile? = null
    var left: LaserTile? = null

    private var rectCache: RectF? = null

    /**
     * Built from x, y and radius on the first read and reused after that, so later changes to x or
     * y do not move it.
     */
    val bounds: RectF get() {
        var cache = rectCache
        if (cache == null) {
            cache = RectF(x - radius, y - radius, x + radius, y + radius)
            rectCache = cache
        }
        return cache
    }

    // Passable squares keep the beam's direction, mirrors turn it; other types stop it
    fun nextTiles(previousElement: LaserTile): List<LaserTile?> {
        // Holds at most one entry, which is null at the grid edge. It stays empty for blocking
        // types, or when previousElement is not linked to this tile.
        val list = mutableListOf<LaserTile?>()

        when (type) {
            TYPE_FIELD, TYPE_LAMP, TYPE_STAR, TYPE_STAR_LOSE -> {
                // The first link of previousElement found pointing here gives the beam's direction
                // of travel.
                if (previousElement.left == this) {
                    list.add(this.left)
                } else if (previousElement.down == this) {
                    list.add(this.down)
                } else if (previousElement.up == this) {
                    list.add(this.up)
                } else if (previousElement.right == this) {
                    list.add(this.right)
                }
            }
            // In screen terms, right turns to up, left to down, up to right and down to left.
            TYPE_MIRROR1 -> {
                if (previousElement.left == this) {
                    list.add(this.up)
                } else if (previousElement.down == this) {
                    list.add(this.right)
                } else if (previousElement.up == this) {
                    list.add(this.left)
                } else if (previousElement.right == this) {
                    list.add(this.down)
                }
            }
            // In screen terms, right turns to down, left to up, up to left and down to right.
            TYPE_MIRROR1_ROTATED -> {
                if (previousElement.left == this) {
                    list.add(this.right)
                } else if (previousElement.down == this) {
                    list.add(this.up)
                } else if (previousElement.up == this) {
                    list.add(this.down)
                } else if (previousElement.right == this) {
                    list.add(this.left)
                }
            }
        }
        return list
    }
}
