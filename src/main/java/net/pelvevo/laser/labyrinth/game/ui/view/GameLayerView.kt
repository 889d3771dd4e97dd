/*
 * A view that draws nothing itself and forwards each canvas from onDraw to the callback given at
 * construction.
 */
package net.pelvevo.laser.labyrinth.game.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.view.View

@SuppressLint("ViewConstructor")
class GameLayerView(context: Context, private val drawListener: (Canvas) -> Unit) : View(context) {

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // A null canvas is skipped without calling the listener.
        canvas?.also { drawListener(it) }
    }
}
