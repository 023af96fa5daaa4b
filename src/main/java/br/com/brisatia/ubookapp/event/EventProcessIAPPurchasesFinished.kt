package br.com.brisatia.ubookapp.event

/** The end of a store purchases restore: how many purchases it found and for whom. */
class EventProcessIAPPurchasesFinished(
    private val tag: String,
    @get:JvmName("purchasesCountValue") val purchasesCount: Int,
    @get:JvmName("addedToOtherCustomer") val isAddedToOtherCustomer: Boolean,
    @get:JvmName("emailValue") val email: String,
) {
    fun tagIsEqual(tag: String) = this.tag == tag

    /**
     * The property getters carry other JVM names, so these Java-style getters don't clash with
     * them.
     */
    fun getPurchasesCount() = purchasesCount

    fun isAddedToOtherCustomer() = isAddedToOtherCustomer

    fun getEmail() = email
}
