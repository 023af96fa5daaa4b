/*
 * Sets item offsets so every item gets spacing on its left and top, and on its right or bottom
 * only at the end of the row, column or grid. Neighbours therefore share a single gap of spacing.
 */
package br.com.brisatia.ubookapp.ui.recyclerview

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** The same [spacing] (px) around every item: in a row ([HORIZONTAL]), a column ([VERTICAL]) or a grid ([GRID]). */
class EqualSpacingItemDecoration(private val spacing: Int, private val displayMode: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // The adapter position is compared with state.itemCount to find the last item.
        val position = parent.getChildViewHolder(view).bindingAdapterPosition
        val count = state.itemCount
        when (displayMode) {
            // The right gap is added only to the last item, because each item's left gap already
            // separates it from the one before.
            HORIZONTAL -> outRect.set(spacing, spacing, if (position == count - 1) spacing else 0, spacing)
            VERTICAL -> outRect.set(spacing, spacing, spacing, if (position == count - 1) spacing else 0)
            else -> {
                // Layout managers that are not grids count as one column.
                val columns = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1
                // Handles GRID and any other mode. For example, with 3 columns and 7 items,
                // position 5 gets right spacing (5 % 3 == 2) but no bottom, since its row 1 is not
                // the last row (6 / 3 == 2); position 6 does get bottom spacing.
                outRect.set(spacing, spacing, if (position % columns == columns - 1) spacing else 0,
                    if (position / columns == (count - 1) / columns) spacing else 0)
            }
        }
    }

    companion object {
        const val HORIZONTAL = 0
        const val VERTICAL = 1
        const val GRID = 2
    }
}
