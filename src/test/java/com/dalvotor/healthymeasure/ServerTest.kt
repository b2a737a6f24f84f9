/*
 * Runs MeasureRepository and the app's request helpers against a MeasureServerStub started on a
 * free local port for each test. One test checks a token round trip. The other stops the server
 * first and checks that every failure reaches an error callback and nothing crashes the main
 * thread. The @After method stops the server and clears the crash handler, so neither carries into
 * the next test.
 */
package com.dalvotor.healthymeasure

import com.dalvotor.healthymeasure.activity.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import unnamed.MeasureRepository
import unnamed.NetworkUtil
import unnamed.RequestCallback
import unnamed.RequestLauncher
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class ServerTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own server, port and
     * recorded lists.
     */
    private val server = startServer()
    private val repo = MeasureRepository.getInstance()

    @After
    fun stopServer() {
        server.stop()
        Thread.currentThread().uncaughtExceptionHandler = null
    }

    @Test
    fun tokenIsIssued() {
        // The suspend call runs on Dispatchers.IO while runBlocking waits. data!! fails if the
        // answer carries no data.
        val token = runBlocking(Dispatchers.IO) { repo.getUploadToken() }.data!!.token
        // Comparing the whole list also proves that exactly one token was requested.
        assertEquals(listOf(token), server.issuedTokens())
    }

    @Test
    fun stoppedServerFailsQuietly() {
        server.stop()
        // On a device an uncaught exception on the main thread ends the app
        val seen = CopyOnWriteArrayList<String>()
        // A crash is recorded instead of thrown, so it shows up as an extra "crash" entry and
        // fails the comparison.
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> seen += "crash $e" }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.getUploadToken()
        main.uploadAppMsg()
        // Expected result: the success lambda is skipped, the error lambda gets an IOException and
        // the final lambda still runs.
        RequestLauncher.launchRequest({ repo.uploadAppMsg() }, { seen += "consumed" }, { seen += "onError ${it is IOException}" }, { seen += "done" })
        NetworkUtil.get(MeasureRepository.serverUrl() + "/version.json", object : RequestCallback {
            override fun onSuccess(result: String) { seen += "get ok" }
            override fun onError(s: String?) { seen += "get error" }
        })
        // Callbacks arrive from other threads. The sleep and the extra idle give late callbacks or
        // crashes time to land before the check, and sorting removes their arrival order.
        idleUntil { seen.size >= 3 }
        Thread.sleep(300)
        idleFor(0)
        assertEquals(listOf("done", "get error", "onError true"), seen.sorted())
        assertFalse(main.isFinishing)
    }
}
