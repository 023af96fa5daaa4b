/*
 * Holds one push message's fields as text, written through setters and read through getters; every
 * field but methodType starts as an empty string, so an unset field reads back empty rather than
 * null.
 */
package br.com.brisatia.ubookapp.model

/** A push message's fields, as PushNotificationUtils.createPushNotificationsObject reads them from the message. */
class PushNotification {
    /**
     * The only nullable field, and its setter accepts null.
     */
    private var methodType: String? = null
    private var title = ""
    private var message = ""
    private var catalogId = ""
    private var url = ""
    private var tickerTitle = ""
    private var tickerMessage = ""
    private var vibrate = ""
    private var sound = ""

    fun setMethodType(methodType: String?) { this.methodType = methodType }
    fun setTitle(title: String) { this.title = title }
    fun setMessage(message: String) { this.message = message }
    fun setCatalogId(catalogId: String) { this.catalogId = catalogId }
    fun setUrl(url: String) { this.url = url }
    fun setTickerTitle(tickerTitle: String) { this.tickerTitle = tickerTitle }
    fun setTickerMessage(tickerMessage: String) { this.tickerMessage = tickerMessage }
    fun setVibrate(vibrate: String) { this.vibrate = vibrate }
    fun setSound(sound: String) { this.sound = sound }

    fun getTitle() = title
    fun getMessage() = message
    fun getCatalogId() = catalogId
    fun getUrl() = url
    fun getTickerTitle() = tickerTitle
}
