package br.com.brisatia.ubookapp.callback

import androidx.recyclerview.widget.DiffUtil
import com.brisatia.domain.Product

/** The changes from one product list to another: the same product is the same catalogue id. */
class ProductDiffCallback(private val oldList: List<Product>, private val newList: List<Product>) : DiffUtil.Callback() {
    override fun getOldListSize() = oldList.size
    override fun getNewListSize() = newList.size
    /**
     * Products with the same catalogue id count as the same item, so an edited product is shown as
     * changed, not removed and re-added.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) = oldList[oldItemPosition].catalogId == newList[newItemPosition].catalogId
    /**
     * DiffUtil consults this only when areItemsTheSame is true; it uses Product's equals.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) = oldList[oldItemPosition] == newList[newItemPosition]
}
