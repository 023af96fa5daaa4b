package br.com.brisatia.ubookapp

import backend.BackendServer
import org.junit.rules.ExternalResource

/** Runs the backend stand-in on a free loopback port for each test and points the SDK at it. */
class BackendRule : ExternalResource() {
    lateinit var server: BackendServer

    override fun before() {
        server = BackendServer.start()
        System.setProperty("brisatia.server.url", server.url)
    }

    override fun after() {
        server.stop()
        System.clearProperty("brisatia.server.url")
    }
}
