/*
 * Checks the remote-config helper's default values and its fetch throttling. Screen names map to
 * layout ids per marketplace, and a layout id maps to its JSON. Lowering cacheTime shows that a
 * second reload inside the window does not fetch, while one after the window does.
 */
package br.com.brisatia.ubookapp.utils

import com.brisatia.core.ApplicationCore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FirebaseRemoteConfigUtilTest {

    @Test
    fun theDefaultsAnswerAndAReloadWaitsForTheWindowToPass() = runBlocking {
        assertEquals("home-br", FirebaseRemoteConfigUtil.getCurrentRemoteConfigForScreen("home"))
        // A screen with no configured layout gives an empty string.
        assertEquals("", FirebaseRemoteConfigUtil.getCurrentRemoteConfigForScreen("search"))
        val core = ApplicationCore.shared()
        core.marketplace = core.marketplaceList.first { it.marketplaceId == "mx" }
        val layoutId = FirebaseRemoteConfigUtil.getCurrentRemoteConfigForScreen("home")
        assertEquals("""{"sections":["featured","audiobooks","ebooks"]}""", FirebaseRemoteConfigUtil.getCurrentRemoteConfigForLayout(layoutId))

        val fetches = FirebaseRemoteConfigUtil.remoteConfig.fetchCount
        // cacheTime is in seconds. It is 1 here so the window passes after a 1.1-second sleep, and
        // it is set back to 43200 in finally for other tests.
        FirebaseRemoteConfigUtil.cacheTime = 1
        try {
            FirebaseRemoteConfigUtil.reloadParams()
            FirebaseRemoteConfigUtil.reloadParams()
            assertEquals(fetches + 1, FirebaseRemoteConfigUtil.remoteConfig.fetchCount)
            Thread.sleep(1100)
            FirebaseRemoteConfigUtil.reloadParams()
            assertEquals(fetches + 2, FirebaseRemoteConfigUtil.remoteConfig.fetchCount)
        } finally {
            FirebaseRemoteConfigUtil.cacheTime = 43200
        }
    }
}
