package br.com.brisatia.ubookapp.systemservice

import android.app.Activity
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import java.lang.ref.WeakReference

/** The player's state: what plays now, in which player screen. */
object PlayerSystemService {

    /** A product playing: one chapter of it, or from its start when [chapter] is null; maybe only its preview. */
    class Playing(val product: Product, val chapter: ProductChapter?, val preview: Boolean, val listId: Long)

    @Volatile
    var playing: Playing? = null
        private set

    /**
     * Held weakly, so a finished screen kept here can still be freed.
     */
    private var host: WeakReference<Activity>? = null

    fun play(host: Activity, playing: Playing) {
        this.host = WeakReference(host)
        this.playing = playing
    }

    /** Stops the player: nothing plays, and its screen closes. */
    fun stop() {
        // Taken before clearing, so the screen still closes once the reference is dropped.
        val screen = host?.get()
        playing = null
        host = null
        screen?.runOnUiThread { screen.finish() }
    }

    /** The player screen closed: what it played stops. */
    fun closed(host: Activity) {
        // Only the current host clears the state; an older screen closing after a newer one opened
        // leaves it playing.
        if (this.host?.get() === host) {
            playing = null
            this.host = null
        }
    }

    /** Stops the player when it plays the product. */
    fun stopIfListen(catalogType: String, catalogId: Long) {
        if (playing?.product?.let { it.catalogType == catalogType && it.catalogId == catalogId } == true) stop()
    }

    /** Stops the player when it plays the chapter (or the whole product, which holds it). */
    fun stopIfListenChapter(catalogType: String, catalogId: Long, chapterId: Long) {
        val chapter = playing?.chapter
        if (chapter == null || chapter.chapterId == chapterId) stopIfListen(catalogType, catalogId)
    }
}
