/*
 * Lists the levels as RecyclerView cells. Each cell shows the level number, and shows stars only
 * when the level is finished. A cell is locked, current or done depending on how its levelNumber
 * compares with nextLevel. Only unlocked cells get a click listener that passes their JsonGame to
 * itemClick.
 */
package net.pelvevo.laser.labyrinth.game.ui.adapter

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import net.pelvevo.laser.labyrinth.game.R
import net.pelvevo.laser.labyrinth.game.levels.JsonGame

/**
 * nextLevel is read only while binding, so a change shows up only after the rows are notified.
 */
class GamesAdapter(
    private val jsonGames: List<JsonGame>, var nextLevel: Int,
    private val itemClick: (JsonGame) -> Unit
) :
    RecyclerView.Adapter<GamesAdapter.LevelViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LevelViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_level, parent, false)
        return LevelViewHolder(view, itemClick)
    }

    override fun onBindViewHolder(holder: LevelViewHolder, position: Int) {
        holder.bindGame(jsonGames[position], nextLevel)
    }

    override fun getItemCount(): Int {
        return jsonGames.size
    }

    class LevelViewHolder(view: View, val itemClick: (JsonGame) -> Unit) :
        RecyclerView.ViewHolder(view) {
        private val levelNumberTextView: TextView = view.findViewById(R.id.levelNumber)
        private val starsContainer: LinearLayout = view.findViewById(R.id.stars)
        private val starsImages: List<ImageView> = listOf(
            view.findViewById(R.id.star1), view.findViewById(R.id.star2),
            view.findViewById(R.id.star3)
        )

        fun bindGame(
            jsonGame: JsonGame,
            nextLevel: Int
        ) {
            levelNumberTextView.text = jsonGame.levelNumber.toString()
            // GONE also frees the space the stars take, so an unfinished cell has no empty row.
            if (!jsonGame.finished) {
                starsContainer.visibility = View.GONE
            } else {
                starsContainer.visibility = View.VISIBLE
                // A star is clear when its index is below stars and tinted otherwise. For example,
                // stars = 2 clears indexes 0 and 1 and tints 2. Zero tints all three, and 3 or
                // more clears all.
                repeat(starsImages.size) { index ->
                    if (index <= jsonGame.stars - 1) {
                        starsImages[index].clearColorFilter()
                    } else {
                        starsImages[index].setColorFilter(
                            ContextCompat.getColor(
                                itemView.context,
                                R.color.item_level_pressed
                            )
                        )
                    }
                }
            }
            // Levels up to nextLevel are open. The one equal to it is the current level and is
            // drawn larger in the primary color. Lower ones are finished levels at 28.
            if (jsonGame.levelNumber <= nextLevel) {
                if (jsonGame.levelNumber == nextLevel) {
                    levelNumberTextView.setTextColor(
                        ContextCompat.getColor(
                            itemView.context,
                            R.color.colorPrimary
                        )
                    )
                    levelNumberTextView.textSize = 30F
                } else {
                    levelNumberTextView.setTextColor(
                        ContextCompat.getColor(
                            itemView.context,
                            R.color.finishedLevel
                        )
                    )
                    levelNumberTextView.textSize = 28F
                }
                // Set on every bind because holders are reused across levels.
                itemView.setOnClickListener {
                    itemClick(jsonGame)
                }
                itemView.setBackgroundResource(R.drawable.level_item)
            } else {
                // Size and color are set in every branch so a recycled cell keeps no style from
                // its last level.
                levelNumberTextView.textSize = 30F
                levelNumberTextView.setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.lockedLevel
                    )
                )
                // Clears any listener left from an earlier bind, so a locked cell can't be
                // clicked.
                itemView.setOnClickListener(null)
                itemView.setBackgroundResource(R.drawable.level_item_not_available)
            }
        }
    }
}
