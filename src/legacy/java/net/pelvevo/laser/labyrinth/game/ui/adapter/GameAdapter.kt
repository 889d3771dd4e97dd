/*
 * Shows each sub-level of one JsonGame as a fixed-height RecyclerView row drawn by a GameView. Row
 * heights come from the full screen width and the level height. The listeners set on the adapter
 * are handed to each row as it binds. When a row finishes, the next row is rebound so its laser is
 * turned on.
 */
package net.pelvevo.laser.labyrinth.game.ui.adapter

import android.content.Context
import android.content.res.Resources
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import net.pelvevo.laser.labyrinth.game.R
import net.pelvevo.laser.labyrinth.game.model.JsonGame
import net.pelvevo.laser.labyrinth.game.ui.view.GameResources
import net.pelvevo.laser.labyrinth.game.ui.view.GameView

/**
 * Extra fraction of height added to each row, so 0.1 makes a row 10% taller.
 */
const val DOUBLE_EXIT = 0.1F

class GameAdapter(context: Context, private val jsonGame: JsonGame) :
    RecyclerView.Adapter<GameAdapter.LevelViewHolder>() {
    /**
     * Rows at or below this position show the laser, so rows 0 and 1 are lit at first.
     */
    private var startedPosition = 1
    /**
     * Uses the width of the whole display, not the width of the parent.
     */
    private var viewWidth = Resources.getSystem().displayMetrics.widthPixels
    // Heights are scaled from the screen width, which spans 7.8 grid cells
    private var viewHeight =
        (viewWidth * (jsonGame.levelHeight + (jsonGame.levelHeight * DOUBLE_EXIT.toDouble())) / 7.8F.toDouble()).toInt()
    /**
     * First row is one cell plus 10% tall; with a width of 1080, 1080 * 1.1 / 7.8 gives 152. The
     * other rows use a levelHeight of 5 to get 1080 * 5.5 / 7.8, which gives 761.
     */
    private var startViewHeight =
        (viewWidth * (1 + DOUBLE_EXIT.toDouble()) / 7.8F.toDouble()).toInt()
    private val gameResources = GameResources(context, viewWidth)
    private var winListener: (() -> Unit)? = null
    private var firstLampListener: (() -> Unit)? = null
    private var loseListener: (() -> Unit)? = null
    private var starListener: ((Float, Float, Float) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LevelViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_game_level, parent, false)
        return LevelViewHolder(view)
    }

    override fun onBindViewHolder(holder: LevelViewHolder, position: Int) {
        val game = jsonGame.subGames[position]
        // Height is set on every bind because recycled rows keep their old layout params.
        val height = if (position == 0) startViewHeight else viewHeight
        holder.itemView.layoutParams.height = height
        holder.itemView.requestLayout()
        holder.gameSquareView.useGameParams(game, gameResources, viewWidth, height)
        // Listeners are copied at bind time, so one set after rows are bound only reaches rows
        // bound later.
        holder.gameSquareView.setOnWinListener(winListener)
        holder.gameSquareView.setOnLoseListener(loseListener)
        holder.gameSquareView.setOnStarListener(starListener)
        if (position <= startedPosition) {
            holder.gameSquareView.showLaser(true)
        } else {
            holder.gameSquareView.showLaser(false)
        }

        // The lambda captures this bind's position. Finishing raises the lit limit and rebinds
        // position + 1 so that row shows its laser. The firstLampListener fires on every finish.
        holder.gameSquareView.setOnFinishListener {
            startedPosition++
            notifyItemChanged(position + 1)
            firstLampListener?.invoke()
        }
    }

    override fun getItemCount(): Int {
        return jsonGame.subGames.size
    }

    fun satOnWinListener(winListener: () -> Unit) {
        this.winListener = winListener
    }

    fun satFirstLampListener(firstLampListener: (() -> Unit)?) {
        this.firstLampListener = firstLampListener
    }

    fun satOnLoseListener(loseListener: () -> Unit) {
        this.loseListener = loseListener
    }

    fun setOnStarListener(starListener: (Float, Float, Float) -> Unit) {
        this.starListener = starListener
    }

    class LevelViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val gameSquareView: GameView = view.findViewById(R.id.gameSquareView)
    }
}
