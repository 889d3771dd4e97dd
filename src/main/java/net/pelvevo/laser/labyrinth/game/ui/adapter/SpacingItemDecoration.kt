/*
 * Adds gaps around RecyclerView items, using a per-view-type SpacingConfig looked up in a
 * SparseArray by the adapter's view type. getItemOffsets reads the item's span index, span size,
 * span count and orientation from a GridLayoutManager or a StaggeredGridLayoutManager, or assumes
 * one vertical span for any other layout manager. It then checks whether neighbouring items share
 * the item's view type. The cross-axis gap is split across spans, and the main-axis gap is kept or
 * dropped at the ends of each run of same-typed items.
 */
package net.pelvevo.laser.labyrinth.game.ui.adapter

import android.graphics.Rect
import android.util.SparseArray
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

class SpacingItemDecoration(private val spacingConfigs: SparseArray<SpacingConfig>?) :
    RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val position = parent.getChildAdapterPosition(view)
        val adapter = parent.adapter ?: return
        val viewType = adapter.getItemViewType(position)
        if (spacingConfigs == null) return
        // View types absent from the map, or a null map, leave the offsets untouched.
        val config = spacingConfigs[viewType] ?: return

        var spanSize: Int
        var spanIndex: Int
        var totalSpanCount: Int
        var orientation: Int

        if (parent.layoutManager is GridLayoutManager) {
            val layoutParams = view.layoutParams as GridLayoutManager.LayoutParams
            spanIndex = layoutParams.spanIndex
            spanSize = layoutParams.spanSize
            totalSpanCount = (parent.layoutManager as GridLayoutManager).spanCount
            orientation = (parent.layoutManager as GridLayoutManager).orientation
        } else if (parent.layoutManager is StaggeredGridLayoutManager) {
            val layoutParams = view.layoutParams as StaggeredGridLayoutManager.LayoutParams
            spanIndex = layoutParams.spanIndex
            // Full-span staggered items cover every span, so their size is the span count; other
            // items count as one span.
            spanSize = layoutParams.isFullSpan.run {
                if (this) (parent.layoutManager as StaggeredGridLayoutManager).spanCount else 1
            }
            totalSpanCount = (parent.layoutManager as StaggeredGridLayoutManager).spanCount
            orientation = (parent.layoutManager as StaggeredGridLayoutManager).orientation
        } else {
            // Other layout managers are treated as a single-column vertical list.
            spanSize = 1
            spanIndex = 0
            totalSpanCount = 1
            orientation = RecyclerView.VERTICAL
        }

        val leftPrevious = if (position > 0) position - 1 else -1
        val rightNext = if (position < adapter.itemCount - 1) position + 1 else -1
        // topPrevious is the item just before the start of this row, and bottomNext is the item
        // that starts the next row when items are one span wide. For example, with 3 spans,
        // position 7 at spanIndex 2 gives topPrevious 4 and bottomNext 8.
        val topPrevious = if (position > spanIndex) position - (spanIndex + 1) else -1
        val bottomNext = if (position < adapter.itemCount - (totalSpanCount - spanIndex)) {
            position + (totalSpanCount - spanIndex)
        } else {
            -1
        }

        // True when the item opens a run: either the item before it or the item before its row is
        // missing or has another view type.
        val skipLeftSpacing = (position == 0 || leftPrevious == -1 || viewType != adapter.getItemViewType(
            leftPrevious
        ))
                || (topPrevious == -1 || viewType != adapter.getItemViewType(topPrevious))

        // The mirror of skipLeftSpacing: true when the item closes a run of its view type.
        val skipRightSpacing =  (position == adapter.itemCount - 1 || rightNext == -1 || viewType != adapter.getItemViewType(
            rightNext
        ))
                || (bottomNext == -1 || viewType != adapter.getItemViewType(bottomNext))

        // Vertical stack
        if (orientation == RecyclerView.VERTICAL) {

            var left: Int
            val right: Int
            val top: Int
            val bottom: Int

            if (config.isHorizontal()) {
                // Spacing on the outer edges too
                left = (totalSpanCount - spanIndex) * config.getHorizontalSpacing() / totalSpanCount
                right =
                    (spanIndex + (spanSize - 1) + 1) * config.getHorizontalSpacing() / totalSpanCount
            } else {
                // Spacing only between items
                left = spanIndex * config.getHorizontalSpacing() / totalSpanCount
                right =
                    (totalSpanCount - (spanIndex + spanSize - 1) - 1) * config.getHorizontalSpacing() / totalSpanCount
            }

            // A top gap appears only at the start of a run and only when outer edges are spaced;
            // other gaps come from the bottom of the item above.
            top = if (skipLeftSpacing && config.isVertical()) {
                config.getVerticalSpacing()
            } else {
                0
            }

            // With outer edges spaced, every item gets a bottom gap; otherwise the gap is dropped
            // at the end of a run, so none trails the group.
            bottom = if (skipRightSpacing && !config.isVertical()) {
                0
            } else {
                config.getVerticalSpacing()
            }

            outRect.set(left, top, right, bottom)
        }

        // Horizontal stack
        else {

            var top: Int
            val bottom: Int
            var left: Int
            val right: Int

            // The same split as in the vertical branch, with the axes swapped.
            if (config.isVertical()) {
                // Spacing on the outer edges too
                top = (totalSpanCount - spanIndex) * config.getVerticalSpacing() / totalSpanCount
                bottom =
                    (spanIndex + (spanSize - 1) + 1) * config.getVerticalSpacing() / totalSpanCount
            } else {
                // Spacing only between items
                top = spanIndex * config.getVerticalSpacing() / totalSpanCount
                bottom =
                    (totalSpanCount - (spanIndex + spanSize - 1) - 1) * config.getVerticalSpacing() / totalSpanCount
            }

            // A left gap appears only at the start of a run and only when outer left and right
            // edges are spaced.
            left = if (skipLeftSpacing && config.isHorizontal()) {
                config.getHorizontalSpacing()
            } else {
                0
            }

            // The right gap is dropped only at the end of a run when outer edges are not spaced.
            right = if (skipRightSpacing && !config.isHorizontal()) {
                0
            } else {
                config.getHorizontalSpacing()
            }

            outRect.set(left, top, right, bottom)
        }
    }

    /**
     * Holds the gap sizes in pixels for one view type, plus flags that choose whether the outer
     * edges along each axis also get spacing.
     */
    class SpacingConfig constructor(
        private val verticalSpacing: Int,
        @Suppress("MemberVisibilityCanBePrivate")
        private val horizontalSpacing: Int,
        private val vertical: Boolean, // True to also space the outer top and bottom edges
        private val horizontal: Boolean // True to also space the outer left and right edges
    ) {
        fun isVertical() = vertical
        fun isHorizontal() = horizontal
        fun getVerticalSpacing() = verticalSpacing
        fun getHorizontalSpacing() = horizontalSpacing
    }
}
