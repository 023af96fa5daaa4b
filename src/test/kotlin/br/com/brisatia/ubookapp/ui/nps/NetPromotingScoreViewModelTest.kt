/*
 * Checks that showing the net promoter prompt and submitting scores each move the stored
 * "event:nps" time, reading it back as whole days from now.
 */
package br.com.brisatia.ubookapp.ui.nps

import br.com.brisatia.ubookapp.AppLaunch.waitUntil
import br.com.brisatia.ubookapp.ui.nps.viewmodels.NetPromotingScoreViewModel
import com.brisatia.helper.SharedDataHelper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NetPromotingScoreViewModelTest {

    /** Days from now until the prompt may open again. */
    private fun daysUntilNextPrompt(): Long =
        (SharedDataHelper.preferences.getLong("event:nps", 0L) - System.currentTimeMillis() + 60_000) / 86_400_000

    /**
     * The extra minute in daysUntilNextPrompt stops integer division from dropping a day. For
     * example, 30 days minus 5 elapsed seconds plus 60 s divided by 86,400,000 ms still gives 30.
     */
    private fun waitForDays(days: Long) = waitUntil({ daysUntilNextPrompt() }) { daysUntilNextPrompt() == days }

    @Test
    fun promptExpiryFollowsTheScore() {
        val viewModel = NetPromotingScoreViewModel()
        viewModel.onFragmentVisible()
        // Showing sets the next prompt 30 days out, a score of 9 moves it to 180 days and a score
        // of 8 to 90.
        waitForDays(30)
        viewModel.submitNPS(9)
        waitForDays(180)
        viewModel.submitNPS(8)
        waitForDays(90)
        assertEquals(90L, daysUntilNextPrompt())
    }
}
