/*
 * Turns Android styled text into a Compose AnnotatedString by copying the plain text whole, then
 * mapping each span found over it to a Compose style or link at the same offsets; other span kinds
 * are dropped.
 */
package br.com.brisatia.ubookapp.extensions

import android.graphics.Typeface
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.URLSpan
import android.text.style.UnderlineSpan
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration

/** The text of a Spanned (as HtmlCompat gives it) with its styles as Compose span styles. */
fun Spanned.toComposableAnnotatedString(): AnnotatedString = buildAnnotatedString {
    // Named so the receiver stays reachable inside the builder, whose own receiver is the
    // AnnotatedString.Builder.
    val spanned = this@toComposableAnnotatedString
    // Appended as one piece first, so every span offset in the Spanned is also a valid offset in
    // the builder.
    append(spanned.toString())
    // Any::class.java fetches spans of every kind; the when below keeps four of them.
    for (span in spanned.getSpans(0, spanned.length, Any::class.java)) {
        val start = spanned.getSpanStart(span)
        val end = spanned.getSpanEnd(span)
        when (span) {
            is StyleSpan -> addStyle(
                SpanStyle(
                    fontWeight = if (span.style and Typeface.BOLD != 0) FontWeight.Bold else null,
                    fontStyle = if (span.style and Typeface.ITALIC != 0) FontStyle.Italic else null,
                ), start, end
            )
            is UnderlineSpan -> addStyle(SpanStyle(textDecoration = TextDecoration.Underline), start, end)
            is ForegroundColorSpan -> addStyle(SpanStyle(color = Color(span.foregroundColor)), start, end)
            is URLSpan -> addLink(LinkAnnotation.Url(span.url), start, end)
        }
    }
}
