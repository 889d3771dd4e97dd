package net.pelvevo.laser.labyrinth.game.model

import android.graphics.RectF

/**
 * x and y are the centre and radius is half the side. For example, x=10, y=10, radius=5 gives the
 * rect (5, 5, 15, 15).
 */
class ElementSquare(var x: Float, var y: Float, private val radius: Float = 0f, var type: String = TYPE_FIELD, var alpha: Int = 0) {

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

    var top: ElementSquare? = null
    var bottom: ElementSquare? = null
    var left: ElementSquare? = null
    var right: ElementSquare? = null

    private var rectCache: RectF? = null

    /**
     * Computed once. Later changes to x or y do not move the returned rect.
     */
    fun getRect(): RectF {
        var cache = rectCache
        if (cache == null) {
            cache = RectF(x - radius, y - radius, x + radius, y + radius)
            rectCache = cache
        }
        return cache
    }

    // Passable squares keep the beam's direction, mirrors turn it; other types stop it
    fun getNextElements(previousElement: ElementSquare): List<ElementSquare?> {
        // The beam direction is inferred from which neighbour link of previousElement points here.
        // If previousElement is not adjacent, the list stays empty.
        val list = mutableListOf<ElementSquare?>()

        when (type) {
            TYPE_FIELD, TYPE_LAMP, TYPE_STAR, TYPE_STAR_LOSE -> {
                if (previousElement.right == this) {
                    // Null at the grid edge, where the neighbour link is unset.
                    list.add(this.right)
                } else if (previousElement.left == this) {
                    list.add(this.left)
                } else if (previousElement.top == this) {
                    list.add(this.top)
                } else if (previousElement.bottom == this) {
                    list.add(this.bottom)
                }
            }
            // Beam moving right turns up, left turns down, up turns right, down turns left.
            TYPE_MIRROR1 -> {
                if (previousElement.right == this) {
                    list.add(this.top)
                } else if (previousElement.left == this) {
                    list.add(this.bottom)
                } else if (previousElement.top == this) {
                    list.add(this.right)
                } else if (previousElement.bottom == this) {
                    list.add(this.left)
                }
            }
            // Beam moving right turns down, left turns up, up turns left, down turns right.
            TYPE_MIRROR1_ROTATED -> {
                if (previousElement.right == this) {
                    list.add(this.bottom)
                } else if (previousElement.left == this) {
                    list.add(this.top)
                } else if (previousElement.top == this) {
                    list.add(this.left)
                } else if (previousElement.bottom == this) {
                    list.add(this.right)
                }
            }
        }
        return list
    }
}
