/*
 * Robolectric tests of the product details screens for an audiobook (102), a podcast (201) and a
 * video product (301), driven by what the screen shows. A test signs a customer in against the
 * BackendRule server and launches ProductDetailsActivity through details(). It then finds views by
 * text or id in the top fragment, taps them, and checks shown texts, started intents, dialogs,
 * toasts and chapter files on disk. The system does not run downloads here: runDownloads builds a
 * service for each start the app asked for. When registered, recorder logs each download state
 * event as "STATE progress". Each launch or recreation reassigns activity and scenario, so the
 * helpers read the latest screen.
 */
package br.com.brisatia.ubookapp.ui.product.details

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ActivityScenario
import br.com.brisatia.ubookapp.AppLaunch
import br.com.brisatia.ubookapp.AppLaunch.dialogMessage
import br.com.brisatia.ubookapp.AppLaunch.waitUntil
import br.com.brisatia.ubookapp.BackendRule
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.ui.share.views.ShareActivity
import br.com.brisatia.ubookapp.backgroundservice.DownloadBackgroundService
import br.com.brisatia.ubookapp.event.EventDownloadQueueItemStateChangedByCatalogId
import br.com.brisatia.ubookapp.event.EventDownloadQueueItemStateChangedByCatalogIdAndChapterId
import br.com.brisatia.ubookapp.systemservice.DownloadSystemService
import br.com.brisatia.ubookapp.systemservice.PlayerSystemService
import br.com.brisatia.ubookapp.ui.activity.PlayerActivity
import br.com.brisatia.ubookapp.ui.activity.WebViewActivity
import br.com.brisatia.ubookapp.ui.product.details.views.activity.ProductDetailsActivity
import br.com.brisatia.ubookapp.utils.DefaultTimeBarNotChange
import com.brisatia.domain.Product
import com.brisatia.enumerator.DownloadStateEnum
import com.brisatia.helper.CustomerHelper
import com.brisatia.io.FileHelper
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.systemservice.DownloadQueueSystemService
import com.brisatia.systemservice.ProductSystemService
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.switchmaterial.SwitchMaterial
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import java.util.Collections

/**
 * The fixed screen size keeps the set of laid-out rows, and so the texts read from them, the same
 * on each run.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ProductDetailsScreensTest {
    @get:Rule
    val backend = BackendRule()

    /**
     * Set by details() and reassigned when a player screen is launched or the activity is
     * recreated.
     */
    private lateinit var activity: Activity
    private lateinit var scenario: ActivityScenario<Activity>
    /**
     * Kept for the whole test, so every service built so far must have stopped, and new start ids
     * continue from their count.
     */
    private val services = mutableListOf<ServiceController<DownloadBackgroundService>>()

    /** The download states posted, as "STATE progress". */
    private val posted: MutableList<String> = Collections.synchronizedList(mutableListOf())
    /**
     * Registered only by tests that follow download events. EventBus delivers in the posting
     * thread by default, which is why posted is a synchronized list.
     */
    private val recorder = object {
        @Subscribe
        fun on(event: EventDownloadQueueItemStateChangedByCatalogId) { posted += "${event.state} ${event.queueItem.progress}" }

        @Subscribe
        fun on(event: EventDownloadQueueItemStateChangedByCatalogIdAndChapterId) { posted += "${event.state} ${event.queueItem.progress}" }
    }

    @After
    fun stopRecording() {
        // Only tests that registered the recorder need it removed; the check lets the others skip
        // the call.
        if (EventBus.getDefault().isRegistered(recorder)) EventBus.getDefault().unregister(recorder)
    }

    private fun signIn(email: String, password: String) {
        // Logging out first lets a test switch customers midway. The assertion stops the test if
        // the backend refuses the credentials.
        if (CustomerHelper.isLogged()) CustomerSystemService.logout()
        assertTrue(CustomerSystemService.login(email, password).response.success)
    }

    /**
     * Replaces the active network with a connected one of the given type, TYPE_WIFI or
     * TYPE_MOBILE, which decides whether a Wi-Fi-only download may run.
     */
    private fun network(type: Int) = shadowOf(AppLaunch.application.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(
        ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED)
    )

    /**
     * The Product carries only the catalog id. The wait for more than three shown texts makes the
     * body start on the loaded details, not an empty screen, and intents started inside are read
     * after the block.
     */
    private fun details(catalogId: Long, test: () -> Unit) =
        ActivityScenario.launch<Activity>(ProductDetailsActivity.newIntent(AppLaunch.application, Product(catalogId), null, null)).use { scenario ->
            this.scenario = scenario
            scenario.onActivity { activity = it }
            waitUntil({ texts() }) { texts().size > 3 }
            test()
        }

    /** The screen on top: the last fragment's view. */
    private fun screen(): ViewGroup = activity.requireViewById<ViewGroup>(R.id.fragment_placeholder).let { it.getChildAt(it.childCount - 1) as ViewGroup }

    /**
     * requireViewById throws when the id is missing, so an absent view fails the test where it is
     * looked up.
     */
    private fun <V : View> view(id: Int, root: View = screen()): V = root.requireViewById(id)

    /** The texts shown, in order. */
    private fun texts(root: View = screen()): List<String> = when {
        // A hidden view adds nothing, and neither do any of its children.
        !root.isShown -> emptyList()
        // Children are visited depth first, in child order, so the list follows the order of the
        // view tree.
        root is ViewGroup -> (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
        // Texts are trimmed, and blank ones are skipped.
        root is TextView && root.text.isNotBlank() -> listOf(root.text.toString().trim())
        else -> emptyList()
    }

    /** The chapter row with the title. */
    private fun row(title: String): View {
        val list = view<RecyclerView>(R.id.rvChapters)
        // Only rows the RecyclerView has laid out are its children, so first throws
        // NoSuchElementException when no visible row holds the title.
        return (0 until list.childCount).map { list.getChildAt(it) }.first { title in texts(it) }
    }

    /**
     * Checks the view's own visibility only, not whether its parents are shown.
     */
    private fun shown(id: Int, row: View) = row.requireViewById<View>(id).visibility == View.VISIBLE

    private fun tap(view: View) {
        view.performClick()
        waitUntil { true }
    }

    private fun tapText(text: String) {
        var view: View = screen().findViewWithTextOrNull(text)!!
        // Climbs from the label to the nearest ancestor with a click listener, so a tap on a text
        // reaches the clickable container around it. The !! above fails when no view shows the
        // text.
        while (!view.hasOnClickListeners()) view = view.parent as View
        tap(view)
    }

    private fun View.findViewWithTextOrNull(text: String): View? = when {
        // Matches the trimmed text exactly and returns the first hit in depth-first order.
        this is TextView && this.text.toString().trim() == text -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).findViewWithTextOrNull(text) }
        else -> null
    }

    /** Runs the download service for each start the app asked for, as the system would, and waits until it is done. */
    private fun runDownloads() {
        while (true) {
            // Ends when no service start is left pending.
            val intent = shadowOf(AppLaunch.application).nextStartedService ?: break
            // Each pending start gets its own service, created and started with ids 1, 2 and so
            // on, counting every service built earlier in the test.
            services += Robolectric.buildService(DownloadBackgroundService::class.java, intent).create().startCommand(0, services.size + 1)
        }
        // Waits until every service built so far, earlier rounds included, has stopped itself.
        waitUntil { services.all { shadowOf(it.get()).isStoppedBySelf } }
    }

    /** The started screen (the last one started comes first). */
    private fun started(): Intent = AppLaunch.nextStarted()!!

    /**
     * The message is checked before the button is pressed, so the wrong dialog fails on its text
     * rather than on a missing button.
     */
    private fun confirmDialog(message: String, button: Int = R.id.btDialogOk) {
        assertEquals(message, dialogMessage())
        tap(ShadowDialog.getLatestDialog().requireViewById<Button>(button))
    }

    private fun file(catalogId: Long, chapterId: Long) = FileHelper.getChapterFile(catalogId, chapterId)

    @Test
    fun detailsShowTheHeaderRowsAndTheChaptersAndLoadMoreEditions() {
        signIn("ana@brisatia.example", "ana12345")
        // The title appears twice in the expected list because two shown text views carry it.
        details(102) {
            assertEquals(
                listOf(
                    "O Cortiço (edição comentada)", "O Cortiço (edição comentada)", "Autor", "Aluísio Azevedo", "Narrador", "Carla Dias", "Editora",
                    "Brisatia", "O romance de Aluísio Azevedo, com comentários.", "Baixar todos os capítulos", "Mais edições",
                    "1/2/2026", "Introdução", "00:05:00", "1/3/2026", "Capítulo 1", "00:10:40",
                ),
                texts(),
            )
            assertTrue(view<View>(R.id.imProductCover).let { (it as android.widget.ImageView).drawable != null })
            // Mais edições opens a list dialog; choosing its first item, O Cortiço, starts the
            // details screen for catalog 101.
            tapText("Mais edições")
            waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
            val editions = ShadowAlertDialog.getLatestAlertDialog()
            assertEquals("O Cortiço", editions.listView.adapter.getItem(0))
            shadowOf(editions).clickOnItem(0)
        }
        // Read after the block, because the scenario has closed by then.
        val edition = started()
        assertEquals(ProductDetailsActivity::class.java.name, edition.component!!.className)
        assertEquals(101L, edition.getLongExtra("catalogId", 0L))

        // A podcast: no download row, a search row that filters its episodes.
        details(201) {
            assertFalse(texts().any { it.startsWith("Baixar") })
            val search = view<EditText>(R.id.edSearchChapter)
            // The lowercase "clarice" still keeps "Episódio 2: Clarice", so the filter ignores
            // case.
            search.setText("clarice")
            waitUntil { "Episódio 1: Machado" !in texts() }
            assertTrue("Episódio 2: Clarice" in texts())
            // Closing the search empties the field and brings every episode back.
            tap(view(R.id.ivClose))
            waitUntil { "Episódio 1: Machado" in texts() }
            assertEquals("", search.text.toString())
        }
    }

    @Test
    fun openingAChapterPlaysItOrItsPreviewOrOffersTheSubscription() {
        signIn("ana@brisatia.example", "ana12345")
        // For ana, a plain tap on a chapter row starts the player for that chapter.
        details(102) { tap(row("Capítulo 1")) }
        val play = started()
        assertEquals(PlayerActivity::class.java.name, play.component!!.className)
        // Robolectric only records started activities, so the player is launched here from the
        // recorded intent.
        ActivityScenario.launch<PlayerActivity>(play).use { scenario ->
            scenario.onActivity { activity = it }
            waitUntil { PlayerSystemService.playing?.chapter != null }
            assertEquals("Tocando: O Cortiço (edição comentada)\nCapítulo 1", activity.requireViewById<TextView>(R.id.tvPlayerTitle).text)
            assertFalse(PlayerSystemService.playing!!.preview)
        }
        // Once the player screen has closed, nothing is playing.
        assertNull(PlayerSystemService.playing)

        signIn("bruno@brisatia.example", "bruno123")
        details(102) { tap(row("Capítulo 1")) }
        // For bruno, the same tap starts the subscription page for catalog 102, passed in the url
        // extra.
        assertEquals(backend.server.url + "/web/br/subscription?target=app&catalogId=102", started().getStringExtra("url"))

        details(301) {
            // Tapping the first lesson of 301 opens its episode screen, where bruno's play button
            // offers only a preview.
            tap(row("Aula 1: Personagens"))
            assertEquals("Ouvir prévia", view<TextView>(R.id.txPlay).text)
            tap(view(R.id.btPlay))
        }
        val preview = started()
        assertEquals(PlayerActivity::class.java.name, preview.component!!.className)
        ActivityScenario.launch<PlayerActivity>(preview).use { scenario ->
            scenario.onActivity { activity = it }
            waitUntil { PlayerSystemService.playing?.chapter != null }
            assertEquals("Prévia: Oficina de Escrita\nAula 1: Personagens", activity.requireViewById<TextView>(R.id.tvPlayerTitle).text)
            assertTrue(PlayerSystemService.playing!!.preview)
            // A preview plays the product's sample, never the chapter.
            waitUntil { activity.requireViewById<PlayerView>(R.id.playerView).player != null }
            assertEquals(backend.server.url + "/media/sample/301/301-sample.mp3",
                activity.requireViewById<PlayerView>(R.id.playerView).player!!.currentMediaItem!!.localConfiguration!!.uri.toString())
            // This time bar cannot be enabled: setting isEnabled to true still reads back false.
            val timeBar = activity.requireViewById<DefaultTimeBarNotChange>(androidx.media3.ui.R.id.exo_progress)
            timeBar.isEnabled = true
            assertFalse(timeBar.isEnabled)
        }
    }

    @Test
    fun allowedDownloadsShowQueueProgressAndDoneAndRemovalDeletesOnlyWhatItNames() {
        signIn("ana@brisatia.example", "ana12345")
        // Wi-Fi is active, so a Wi-Fi-only setting does not hold the download back.
        network(ConnectivityManager.TYPE_WIFI)
        EventBus.getDefault().register(recorder)
        details(102) {
            tap(row("Introdução").requireViewById(R.id.btAddToQueue))
            // Right after the tap, before any service has run, the row shows it is queued and can
            // be stopped.
            assertTrue("Na fila" in texts(row("Introdução")) && shown(R.id.clStopDownload, row("Introdução")))
            runDownloads()
            waitUntil { shown(R.id.ivDownloadSuccess, row("Introdução")) }
            // One chapter goes through the states in this order, and the only progress posted
            // while downloading is 100.
            assertEquals(listOf("ON_QUEUE 0", "PROCESSING 0", "DOWNLOADING 100", "DOWNLOADED 100"), posted.toList())
            // The file has the 2048 bytes the backend serves, and only the tapped chapter, 10201,
            // was written.
            assertEquals(2048L, file(102, 10201).length())
            assertFalse(file(102, 10202).exists())

            // The whole product: each chapter in turn.
            posted.clear()
            val switch = view<SwitchMaterial>(R.id.sDownload)
            tap(switch)
            runDownloads()
            waitUntil { shown(R.id.ivDownloadSuccess, row("Capítulo 1")) }
            // Downloading the whole product posts progress 50 and then 100 before DOWNLOADED.
            assertEquals(listOf("ON_QUEUE 0", "PROCESSING 0", "DOWNLOADING 50", "DOWNLOADING 100", "DOWNLOADED 100"), posted.toList())
            assertTrue(switch.isChecked)
            // With every chapter on disk the switch is checked and its text changes to the offline
            // label.
            assertEquals("Disponível offline", switch.text)
            assertTrue(file(102, 10202).exists())

            // One chapter removed: the other stays, and the product is no longer whole.
            tap(row("Capítulo 1").requireViewById(R.id.ivDownloadSuccess))
            // Removing one chapter asks for confirmation before its file is deleted.
            confirmDialog("O arquivo será apagado deste aparelho.")
            waitUntil { shown(R.id.btAddToQueue, row("Capítulo 1")) }
            assertFalse(file(102, 10202).exists())
            assertTrue(file(102, 10201).exists() && shown(R.id.ivDownloadSuccess, row("Introdução")))
            // With one chapter missing, the switch is unchecked again.
            assertFalse(switch.isChecked)

            // Everything removed, once asked; "don't remove" keeps it.
            tap(switch)
            runDownloads()
            waitUntil { file(102, 10202).exists() && switch.isChecked }
            tap(switch)
            // Answering NO leaves the switch checked and the files in place.
            confirmDialog("Remover todos os downloads deste título?", R.id.btDialogNO)
            assertTrue(switch.isChecked && file(102, 10202).exists())
            tap(switch)
            // Confirming deletes both chapter files, and each row shows its add button again.
            confirmDialog("Remover todos os downloads deste título?")
            waitUntil { !file(102, 10201).exists() && !file(102, 10202).exists() }
            waitUntil { shown(R.id.btAddToQueue, row("Introdução")) && shown(R.id.btAddToQueue, row("Capítulo 1")) }
            assertFalse(switch.isChecked)
        }
    }

    @Test
    fun refusedDownloadsWaitingForWifiAndCancel() {
        // bruno is refused downloads: the switch does not stay checked, and tapping the add button
        // queues nothing.
        signIn("bruno@brisatia.example", "bruno123")
        details(102) {
            val switch = view<SwitchMaterial>(R.id.sDownload)
            tap(switch)
            assertFalse(switch.isChecked)
            tap(row("Introdução").requireViewById(R.id.btAddToQueue))
        }
        // Each refused tap started a web view screen, two in all, and no download service was
        // asked for.
        repeat(2) { assertEquals(WebViewActivity::class.java.name, started().component!!.className) }
        assertNull(shadowOf(AppLaunch.application).peekNextStartedService())

        // Downloads on Wi-Fi only, on a metered network: the chapter waits on the queue until cancelled.
        signIn("ana@brisatia.example", "ana12345")
        // On a metered network, ana's chapter is queued but does not download.
        network(ConnectivityManager.TYPE_MOBILE)
        details(102) {
            tap(row("Introdução").requireViewById(R.id.btAddToQueue))
            runDownloads()
            // After the service has run, the row reports that it is waiting for Wi-Fi.
            assertTrue("Aguardando Wi-Fi" in texts(row("Introdução")))
            // Stopping it takes the row back to its add button and shows a cancel toast.
            tap(row("Introdução").requireViewById(R.id.clStopDownload))
            waitUntil { shown(R.id.btAddToQueue, row("Introdução")) }
            assertEquals("Download cancelado", ShadowToast.getTextOfLatestToast())
            network(ConnectivityManager.TYPE_WIFI)
            tap(row("Introdução").requireViewById(R.id.btAddToQueue))
            waitUntil { shown(R.id.clStopDownload, row("Introdução")) }
            // On Wi-Fi the chapter is queued again and cancelled before any service runs.
            tap(row("Introdução").requireViewById(R.id.clStopDownload))
            waitUntil { shown(R.id.btAddToQueue, row("Introdução")) }
            // The leftover service start then runs but writes no file, because the item was
            // cancelled.
            runDownloads()
            assertFalse(file(102, 10201).exists())
            assertTrue(shown(R.id.btAddToQueue, row("Introdução")))
        }
    }

    @Test
    fun podcastEpisodeScreen() {
        signIn("bruno@brisatia.example", "bruno123")
        network(ConnectivityManager.TYPE_WIFI)
        details(201) {
            // Episode 2 is downloaded first, so its file can be checked later, after episode 1's
            // file is removed.
            tap(row("Episódio 2: Clarice").requireViewById(R.id.btAddToQueue))
            runDownloads()
            // The episode screen starts with its availability line, title, date and length.
            tap(row("Episódio 1: Machado"))
            assertEquals(
                listOf("Disponível para você", "Episódio 1: Machado", "1/2/2026", "30 min"),
                texts().take(4),
            )
            assertTrue(texts().containsAll(listOf("Equipe Brisatia", "Ouvir", "Baixar")))

            // Recreated (as after a rotation), the screen shows the same episode.
            scenario.recreate().onActivity { activity = it }
            waitUntil({ texts() }) { "Episódio 1: Machado" in texts() && "Baixar" in texts() }

            // Another episode's download leaves this episode's switch as it was.
            DownloadSystemService.download(activity, ProductSystemService.getProduct(201).product, 20103, "Chapter", -1L, null, null, null, null, null)
            runDownloads()
            waitUntil { true }
            assertEquals("Baixar", view<SwitchMaterial>(R.id.sDownload).text)
            assertNull(ShadowToast.getTextOfLatestToast())

            val synopsis = view<TextView>(R.id.tvSynopsis)
            // The synopsis starts collapsed, ending in the "Ver mais" link.
            assertTrue(synopsis.text.startsWith("Conversa sobre Machado de Assis.") && synopsis.text.endsWith("Ver mais"))
            tap(view(R.id.vReadMore))
            // Expanded, it shows more than four lines, ends with the full text and offers "read
            // less".
            assertTrue(synopsis.maxLines > 4 && synopsis.text.trim().endsWith("As cartas.") && view<View>(R.id.tvReadLess).isShown)
            tap(view(R.id.tvReadLess))
            // Collapsing goes back to exactly four lines and hides the "read less" link.
            assertTrue(synopsis.maxLines == 4 && synopsis.text.endsWith("Ver mais") && !view<View>(R.id.tvReadLess).isShown)

            waitUntil { view<View>(R.id.btMoreInfo).isShown }
            tap(view(R.id.btMoreInfo))
            // The more-info dialog shows the podcast's description.
            assertEquals("Um podcast semanal sobre lançamentos e clássicos da literatura.", dialogMessage())

            val switch = view<SwitchMaterial>(R.id.sDownload)
            // The switch downloads only this episode, then shows the offline label and a
            // completion toast.
            tap(switch)
            runDownloads()
            waitUntil { switch.text == "Disponível offline" }
            assertEquals("Download concluído", ShadowToast.getTextOfLatestToast())
            assertTrue(file(201, 20101).exists())
            tap(switch)
            // Turning it off deletes this episode's file after confirmation, but episode 2's file
            // stays.
            confirmDialog("O arquivo será apagado deste aparelho.")
            waitUntil { !file(201, 20101).exists() }
            assertTrue(file(201, 20102).exists())

            // Share starts ShareActivity; the play button then starts the player, whose intent is
            // read after the block.
            tap(view(R.id.btShare))
            assertEquals(ShareActivity::class.java.name, started().component!!.className)
            tap(view(R.id.btPlay))
        }
        val play = started()
        assertEquals(PlayerActivity::class.java.name, play.component!!.className)
        // The default is true, so a missing preview extra would also fail this check.
        assertFalse(play.getBooleanExtra("preview", true))
    }

    @Test
    fun aDownloadedEpisodeOpenedWithoutAccessStartsNothing() {
        for ((catalogType, chapterId) in listOf("podcast" to 20101L, "uplay" to 30101L)) {
            // The catalog id is the chapter id divided by 100: 20101 / 100 = 201 and 30101 / 100 =
            // 301.
            val catalogId = chapterId / 100
            // The queue items are only marked DOWNLOADED in the queue; no chapter file is written.
            DownloadQueueSystemService.save(
                DownloadQueueSystemService.getByCatalogItem(catalogId, catalogType, chapterId, -1L, if (catalogType == "uplay") "video" else "audio")
                    .copy(state = DownloadStateEnum.DOWNLOADED)
            )
        }
        // Signed out, a podcast episode; then signed in without access, a video.
        details(201) { tap(row("Episódio 1: Machado")) }
        // Signed out, tapping a downloaded podcast episode starts no screen.
        assertNull(AppLaunch.nextStarted())
        signIn("bruno@brisatia.example", "bruno123")
        // With bruno signed in, tapping a downloaded video lesson shows no toast and starts no
        // service.
        details(301) { tap(row("Aula 1: Personagens")) }
        assertNull(ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(AppLaunch.application).peekNextStartedService())
    }

    @Test
    fun videoEpisodeScreen() {
        signIn("ana@brisatia.example", "ana12345")
        network(ConnectivityManager.TYPE_WIFI)
        details(301) {
            tap(row("Aula 1: Personagens"))
            // The video episode screen starts with the product, the lesson, its category, date and
            // length.
            assertEquals(
                listOf("Oficina de Escrita", "Aula 1: Personagens", "Documentários", "1/2/2026", "15 min"),
                texts().take(5),
            )
            assertTrue(view<TextView>(R.id.tvSynopsis).text.startsWith("Como criar personagens."))
            // For ana the play button reads "Ouvir", with no preview wording.
            assertEquals("Ouvir", view<TextView>(R.id.txPlay).text)

            scenario.recreate().onActivity { activity = it }
            waitUntil({ texts() }) { "Aula 1: Personagens" in texts() }
            // Downloading lesson 30102 directly leaves the switch of the lesson shown (30101) on
            // "Baixar" and shows no toast.
            DownloadSystemService.download(activity, ProductSystemService.getProduct(301).product, 30102, "Chapter", -1L, null, null, null, null, null)
            runDownloads()
            waitUntil { true }
            assertEquals("Baixar", view<SwitchMaterial>(R.id.sDownload).text)
            assertNull(ShadowToast.getTextOfLatestToast())

            // The app bar is collapsed without animation, so the product name appears in the
            // toolbar title.
            view<AppBarLayout>(R.id.appBarLayout).setExpanded(false, false)
            waitUntil { view<Toolbar>(R.id.toolbar).title == "Oficina de Escrita" }

            val switch = view<SwitchMaterial>(R.id.sDownload)
            // The switch downloads this lesson's file, and confirming removal deletes it again.
            tap(switch)
            runDownloads()
            waitUntil { switch.text == "Disponível offline" && file(301, 30101).exists() }
            tap(switch)
            confirmDialog("O arquivo será apagado deste aparelho.")
            waitUntil { !file(301, 30101).exists() }

            tap(view(R.id.btShare))
            assertEquals(ShareActivity::class.java.name, started().component!!.className)
            // The play intent, read after the block, must ask for the full lesson rather than a
            // preview.
            tap(view(R.id.btPlay))
        }
        val play = started()
        assertEquals(PlayerActivity::class.java.name, play.component!!.className)
        assertFalse(play.getBooleanExtra("preview", true))
    }
}
