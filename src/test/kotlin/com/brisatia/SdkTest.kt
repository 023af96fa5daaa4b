/*
 * Robolectric tests of the SDK's customer, licence, list and event services against the HTTP
 * backend provided by BackendRule. Each service call returns a result whose response carries the
 * backend's success flag and message, so tests assert on those strings directly. Sign-in state
 * lives in CustomerHelper and ApplicationCore. That is why a test logs out before signing in as
 * someone else, and why restart re-initializes the core to check what survives.
 */
package com.brisatia

import br.com.brisatia.ubookapp.AppLaunch
import br.com.brisatia.ubookapp.BackendRule
import com.brisatia.core.ApplicationCore
import com.brisatia.domain.Product
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.SharedDataHelper
import com.brisatia.repository.MyProductRepository
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.systemservice.MyProductSystemService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SdkTest {
    @get:Rule
    val backend = BackendRule()

    /**
     * Re-initializes ApplicationCore with the device and initialization data the current instance
     * holds, so anything else that carries over, such as the login, must have been persisted by
     * the SDK.
     */
    private fun restart() = ApplicationCore.shared().let { ApplicationCore.initialize(AppLaunch.application, it.deviceData, it.initializationData) }

    @Test
    fun signInKeepsTheLoginAcrossRestartsAndSignOutClearsIt() {
        assertTrue(CustomerSystemService.login("ana@brisatia.example", "ana12345").response.success)
        restart()
        assertTrue(CustomerHelper.isLogged())
        assertEquals("Ana", ApplicationCore.shared().customer.nickname)
        assertTrue(CustomerSystemService.getData().response.success)

        val token = CustomerHelper.token
        CustomerSystemService.logout()
        assertFalse(CustomerHelper.isLogged)
        // Logout leaves an empty customer whose id is 0, not the previous customer.
        assertEquals(0L, ApplicationCore.shared().customer.customerId)
        // The backend no longer knows the old token either.
        CustomerHelper.store(token, ApplicationCore.shared().customer)
        // With the old token put back locally, getData shows the backend dropped it at /logout:
        // the account lookup fails with 401 and this message.
        assertEquals("Sessão expirada. Entre novamente.", CustomerSystemService.getData().response.message)
    }

    @Test
    fun refusedSignInAndSignUpGiveTheServersMessage() {
        val wrong = CustomerSystemService.login("ana@brisatia.example", "wrong")
        // The backend gives this one message both for an unknown e-mail and for a wrong password.
        assertEquals("E-mail ou senha inválidos.", wrong.response.message)
        assertFalse(CustomerHelper.isLogged())
        // The backend compares e-mails ignoring case, so ANA@ collides with Ana's account.
        assertEquals("E-mail já cadastrado.", CustomerSystemService.signUp("Ana", "ANA@brisatia.example", "123456", "123456", true).response.message)
        // The backend checks the password confirmation before looking for duplicate e-mails, so
        // Caio gets this message even before the address is checked.
        assertEquals("As senhas não conferem.", CustomerSystemService.signUp("Caio", "caio@brisatia.example", "123456", "654321", true).response.message)
        // With acceptance false the backend refuses first, before any other field is checked.
        assertFalse(CustomerSystemService.signUp("Caio", "caio@brisatia.example", "123456", "123456", false).response.success)
        assertFalse(CustomerHelper.isLogged())

        // Sign-up answers with a token just as a login does, so the new customer is signed in at
        // once.
        assertTrue(CustomerSystemService.signUp("Caio", "caio@brisatia.example", "123456", "123456", true).response.success)
        assertEquals("caio@brisatia.example", ApplicationCore.shared().customer.email)
        CustomerSystemService.logout()
        // The new account keeps its password after logout because the backend holds it in memory
        // for the life of the server.
        assertTrue(CustomerSystemService.login("caio@brisatia.example", "123456").response.success)
    }

    @Test
    fun googleAndSmsSignIn() {
        // A token that no account carries is refused with success false.
        assertFalse(CustomerSystemService.loginWithGoogle("null").response.success)
        assertEquals("Bruno", CustomerSystemService.loginWithGoogle("google-id-token-bruno").customer?.nickname)
        CustomerSystemService.logout()

        // The backend stores a six-digit code (100000 to 999999) under DDD plus phone; the third
        // argument is not part of that key.
        assertTrue(CustomerSystemService.requestSmsCode("21", "912345678", "123").response.success)
        // smsCode reads the stored code back, since no message is actually sent.
        val code = backend.server.smsCode("21", "912345678")!!
        // A wrong pin is refused before the stored code is removed, so the right code still works
        // on the next call.
        assertEquals("Código inválido.", CustomerSystemService.loginWithSmsCode("21", "912345678", "123", "000000").response.message)
        assertTrue(CustomerSystemService.loginWithSmsCode("21", "912345678", "123", code).response.success)
        // The phone belongs to Bruno's account, so the SMS sign-in reaches the same customer as
        // the Google token above.
        assertEquals("bruno@brisatia.example", ApplicationCore.shared().customer.email)
    }

    @Test
    fun accessFollowsSubscriptionAndLicences() {
        val book = Product(catalogId = 101, catalogType = "book")
        val soldBook = Product(catalogId = 103, catalogType = "ebook", businessModelCustomerSale = true)
        val podcast = Product(catalogId = 201, catalogType = "podcast")
        // Signed out, even the podcast is refused.
        assertFalse(CustomerSystemService.canAccessProduct(podcast).canAccess)

        CustomerSystemService.login("bruno@brisatia.example", "bruno123")
        // Bruno has no subscription that opens the book, so only its preview may be used, while
        // the podcast opens once he is signed in.
        assertFalse(CustomerSystemService.canAccessProduct(book).canAccess)
        assertTrue(CustomerHelper.needUsePreview(book, null))
        assertTrue(CustomerSystemService.canAccessProduct(podcast).canAccess)
        CustomerSystemService.logout()

        CustomerSystemService.login("ana@brisatia.example", "ana12345")
        // Ana's account in the backend data carries an active subscription.
        assertTrue(CustomerHelper.isAppSubscriptionActive())
        assertTrue(CustomerSystemService.canDownloadProduct(book).canDownload)
        // 103 is sold per customer and Ana holds a licence for it, so no preview is needed.
        assertFalse(CustomerHelper.needUsePreview(soldBook, null))
        assertTrue(CustomerSystemService.matchWithLicenses(103, ArrayList()))
        // 104 is also sold per customer but is not among Ana's licences, so her subscription alone
        // does not open it.
        assertFalse(CustomerSystemService.canAccessProduct(Product(catalogId = 104, businessModelCustomerSale = true)).canAccess)
    }

    @Test
    fun licencesComeInPagesByOffset() {
        CustomerSystemService.login("ana@brisatia.example", "ana12345")
        // Asks for up to 50 lifetime licences at offsets 0, 50 and 100. The backend filters by
        // type and then applies drop(start).take(count), so 56 lifetime licences give pages of 50,
        // 6 and 0.
        val pages = listOf(0, 50, 100).map { CustomerSystemService.getMyLicenses(arrayListOf("lifetime"), it, 50, true) }
        assertEquals(listOf(50, 6, 0), pages.map { it.licenses.size })
        assertEquals("Dom Casmurro", pages[0].licenses[0].product.title)
        // The last licence on the second page is 1055, which pins the order in which the backend
        // keeps licences.
        assertEquals(1055L, pages[1].licenses.last().product.catalogId)
    }

    @Test
    fun myListChangesReachTheLocalRepository() {
        CustomerSystemService.login("ana@brisatia.example", "ana12345")
        // Adding 101 to list -1 stores it in the backend's per-customer list and in the local
        // repository.
        assertTrue(MyProductSystemService.add(101, 0, -1L, false).response.success)
        assertTrue(MyProductRepository.hasByCatalogIdAndListId(101, -1L))
        // Lists are kept apart by id, so -2 stays empty.
        assertFalse(MyProductRepository.hasByCatalogIdAndListId(101, -2L))
        MyProductSystemService.remove(101, 0, -1L)
        assertFalse(MyProductRepository.hasByCatalogIdAndListId(101, -1L))

        // The backend looks up product 999 before touching the list and refuses it with 404, so
        // nothing is stored locally either.
        assertFalse(MyProductSystemService.add(999, 0, -1L, false).response.success)
        assertFalse(MyProductRepository.hasByCatalogIdAndListId(999, -1L))
    }

    @Test
    fun eventsExpire() {
        // A positive expiry in seconds makes the event count as present within the 60-second
        // check.
        SharedDataHelper.setEventExpireSecondsByName("nps", 60)
        assertTrue(SharedDataHelper.getEventCheckExists("nps", 60, checkSignin = false, isGetRequest = false))
        // A negative expiry makes the same event count as expired at once.
        SharedDataHelper.setEventExpireSecondsByName("nps", -1)
        assertFalse(SharedDataHelper.getEventCheckExists("nps", 60, checkSignin = false, isGetRequest = false))

        // A get request starts the window it checks, apart for each customer.
        assertFalse(SharedDataHelper.getEventCheckExists("remote-config", 60, checkSignin = true, isGetRequest = true))
        // The first get request returned false and opened the window, so a second one within 60
        // seconds finds it.
        assertTrue(SharedDataHelper.getEventCheckExists("remote-config", 60, checkSignin = true, isGetRequest = true))
        CustomerSystemService.login("ana@brisatia.example", "ana12345")
        // With checkSignin the window is kept per customer, so signing in as Ana starts a fresh
        // one.
        assertFalse(SharedDataHelper.getEventCheckExists("remote-config", 60, checkSignin = true, isGetRequest = true))
    }
}
