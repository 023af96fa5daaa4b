package br.com.brisatia.ubookapp.ui.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A row that shows nothing. */
class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
