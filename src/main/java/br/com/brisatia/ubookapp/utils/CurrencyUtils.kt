package br.com.brisatia.ubookapp.utils

import java.util.Currency
import java.util.Locale
import java.util.SortedMap
import java.util.TreeMap

object CurrencyUtils {
    /**
     * The comparator orders by ISO code, so the map holds one locale per currency, whichever
     * locale was added last.
     */
    var currencyLocaleMap: SortedMap<Currency, Locale>? =
        TreeMap<Currency, Locale>() { a, b -> a.currencyCode.compareTo(b.currencyCode) }

    init {
        // Currency.getInstance throws for locales with no country, and those locales are skipped.
        for (locale in Locale.getAvailableLocales()) {
            try {
                val currency = Currency.getInstance(locale)
                currencyLocaleMap?.put(currency, locale)
            } catch (e: Exception) {
                // locales without a currency are skipped
            }
        }
    }

    /**
     * An unknown code makes Currency.getInstance throw; a currency with no mapped locale takes its
     * symbol in the default locale.
     */
    fun getCurrencySymbol(currencyCode: String): String {
        val currency = Currency.getInstance(currencyCode)
        return currency.getSymbol(currencyLocaleMap!![currency] ?: Locale.getDefault())
    }
}
