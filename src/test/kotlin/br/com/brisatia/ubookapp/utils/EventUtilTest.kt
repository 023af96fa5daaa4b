/*
 * Checks small helpers. One test covers the default event parameters added for the signed-in
 * customer and marketplace. The other covers log formatting, a view-offset calculation, lenient
 * type conversions with fallbacks and a currency symbol lookup.
 */
package br.com.brisatia.ubookapp.utils

import android.view.View
import android.view.ViewGroup
import br.com.brisatia.ubookapp.AppLaunch
import br.com.brisatia.ubookapp.BackendRule
import com.brisatia.systemservice.CustomerSystemService
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class EventUtilTest {
    @get:Rule
    val backend = BackendRule()

    @Test
    fun eventParamsGetTheCustomerAndMarketplaceData() {
        CustomerSystemService.login("ana@brisatia.example", "ana12345")
        // The caller's "xx" is replaced by the current marketplace id "br", and unrelated keys
        // such as screen are kept.
        val params = hashMapOf<String, Any>("marketplace_id" to "xx", "screen" to "Home")
        EventUtil.appendDefaultDataToParams(params, true)
        assertEquals(mapOf("screen" to "Home", "marketplace_name" to "Brasil", "marketplace_id" to "br", "has_active_subscription" to "YES"), params)
        // With false the subscription flag becomes a Boolean true instead of the string "YES".
        EventUtil.appendDefaultDataToParams(params, false)
        assertEquals(true, params["has_active_subscription"])
    }

    @Test
    fun theLogSizeTypeAndCurrencyHelpersGiveWhatTheirCallersUse() {
        LoggerUtil.debugFromClass("Player", "play", "início")
        LoggerUtil.errorFromClass("Player", "stop", null)
        // The log message is "[class : method] text"; a null text leaves only the bracketed
        // prefix.
        assertEquals(listOf("[Player : play] início", "[Player : stop]"), ShadowLog.getLogsForTag("Brisatia").takeLast(2).map { it.msg })

        // An image 100dp taller than the screen share moves the content up by 100 + 16dp.
        val content = View(AppLaunch.application).apply { layoutParams = ViewGroup.MarginLayoutParams(10, 10) }
        // 300 - 200 = 100, plus 16 is 116, times the scale of 2 gives 232, returned as negative.
        assertEquals(-232f, SizeViewUtil.putNewValueHeight(200.0, 300f, 2f, 0f, content))
        SizeViewUtil.putNewValueHeight(300.0, 200f, 2f, 0f, content)
        // With the heights swapped the result goes into the view's top margin, here -26.
        assertEquals(-26, (content.layoutParams as ViewGroup.MarginLayoutParams).topMargin)

        // Unparsable input returns the given default, a Double is truncated (3.7 gives 3), and an
        // index past the end gives an empty string.
        assertEquals(12, TypeUtil.getIntFromObject("12", 0))
        assertEquals(5, TypeUtil.getIntFromObject("doze", 5))
        assertEquals(3L, TypeUtil.getLongFromObject(3.7, 0L))
        assertEquals("", TypeUtil.getSafeStringFromList(listOf("a", "b"), 2))

        assertEquals("R$", CurrencyUtils.getCurrencySymbol("BRL"))
    }
}
