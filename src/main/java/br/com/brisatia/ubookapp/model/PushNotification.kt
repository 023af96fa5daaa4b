package br.com.brisatia.ubookapp.model

/** A push message's fields, as PushNotificationUtils.createPushNotificationsObject reads them from the message. */
class PushNotification {
    private var mt: String? = null
    private var title = ""
    private var message = ""
    private var catalogId = ""
    private var url = ""
    private var tt = ""
    private var stt = ""
    private var vibrate = ""
    private var sound = ""

    fun setMt(mt: String?) { this.mt = mt }
    fun setTitle(title: String) { this.title = title }
    fun setMessage(message: String) { this.message = message }
    fun setCatalogId(catalogId: String) { this.catalogId = catalogId }
    fun setUrl(url: String) { this.url = url }
    fun setTt(tt: String) { this.tt = tt }
    fun setStt(stt: String) { this.stt = stt }
    fun setVibrate(vibrate: String) { this.vibrate = vibrate }
    fun setSound(sound: String) { this.sound = sound }

    fun getTitle() = title
    fun getMessage() = message
    fun getCatalogId() = catalogId
    fun getUrl() = url
    /** The ticker title. */
    fun getTt() = tt
}
