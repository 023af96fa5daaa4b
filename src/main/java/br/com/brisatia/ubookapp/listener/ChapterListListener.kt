package br.com.brisatia.ubookapp.listener

import android.view.View
import com.brisatia.domain.ProductChapter

/** The taps on a chapter of a chapter list. */
interface ChapterListListener {
    fun onClick(view: View, chapter: ProductChapter, position: Int)

    fun onLongClick(view: View, chapter: ProductChapter, position: Int)
}
