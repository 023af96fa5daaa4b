/*
 * Answers build-flavour questions by comparing one setting to fixed names, so at most one
 * single-name check holds, with isClaro grouping three names.
 */
package com.brisatia.helper

/** Tells which build flavour runs: the setting `brisatia.flavour` names it. [isClaro] holds for each Claro app. */
object EnvironmentHelper {
    /**
     * Exact, case-sensitive comparison; an unset setting reads as empty, so every check is then
     * false.
     */
    private fun flavour(name: String) = Settings.get("brisatia.flavour") == name

    fun isAdylBooks() = flavour("adylbooks")
    fun isBrisatia() = flavour("brisatia")
    fun isBrisatiaGo() = flavour("brisatiago")
    fun isBrisatiaJornais() = flavour("brisatiajornais")
    fun isBrisatiaKids() = flavour("brisatiakids")
    fun isBrisatiaMusic() = flavour("brisatiamusic")
    fun isBrisatiaNews() = flavour("brisatianews")
    fun isBrisatiaPlus() = flavour("brisatiaplus")
    /**
     * Also true for the two Claro sub-flavours, e.g. a setting of claroebooks makes both this and
     * isClaroEbooks true.
     */
    fun isClaro() = flavour("claro") || isClaroAudiobooks() || isClaroEbooks()
    fun isClaroAudiobooks() = flavour("claroaudiobooks")
    fun isClaroEbooks() = flavour("claroebooks")
    fun isEstudaMais() = flavour("estudamais")
    fun isLeitura360() = flavour("leitura360")
    fun isMaisLeitura() = flavour("maisleitura")
    fun isMusicApp() = flavour("musicapp")
    fun isOJornalista() = flavour("ojornalista")
    fun isPequenosLeitores() = flavour("pequenosleitores")
    fun isPlaylist() = flavour("playlist")
    fun isRefuturiza() = flavour("refuturiza")
    fun isUreader() = flavour("ureader")
    fun isVolkswagen() = flavour("volkswagen")
}
