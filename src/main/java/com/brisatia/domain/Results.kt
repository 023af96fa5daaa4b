package com.brisatia.domain

import kotlinx.serialization.Serializable

// What the SDK's calls answer. Each backend answer carries a Response with the server's message.

@Serializable
data class Response(val success: Boolean = false, val message: String = "") {
    /**
     * Api's failed answers carry this message, while a backend refusal carries the server's own
     * text.
     */
    companion object {
        /** The message of a call that could not reach the backend. */
        const val CONNECTION_ERROR = "Não foi possível conectar ao servidor."
    }
}

/** Sign-in, sign-up and customer-data answers: the customer on success. */
@Serializable
data class CustomerResult(
    val response: Response = Response(),
    val customer: Customer? = null,
    val token: String? = null,
)

/**
 * The answer for calls that return no data beyond the Response.
 */
@Serializable
data class ResponseResult(val response: Response = Response())

/**
 * Every field has a default, so a partial object still decodes. An absent product becomes the
 * empty Product with catalogId 0.
 */
@Serializable
data class License(val type: String = "", val product: Product = Product())

@Serializable
data class LicensesResult(val response: Response = Response(), val licenses: List<License> = emptyList())

/** My-list answers: the product that was added or removed. */
@Serializable
data class MyProductResult(val response: Response = Response(), val product: Product? = null)

/**
 * An answer without chapters decodes to an empty list, never to null.
 */
@Serializable
data class ProductResult(
    val response: Response = Response(),
    val product: Product? = null,
    val chapters: List<ProductChapter> = emptyList(),
)

@Serializable
data class ProductListResult(val response: Response = Response(), val products: List<Product> = emptyList())

@Serializable
data class PodcastInfoResult(val response: Response = Response(), val info: String = "")

/** A popup: the page to open and how (GET or POST with its data). */
@Serializable
data class PopupResult(
    val response: Response = Response(),
    val url: String = "",
    val method: String = "GET",
    val postData: String? = null,
)

@Serializable
data class FacebookScopeResult(val response: Response = Response(), val scope: List<String> = emptyList())

/**
 * Not serializable: built from local state, never decoded from the backend.
 */
data class AccessResult(val canAccess: Boolean)

data class DownloadResult(val canDownload: Boolean)
