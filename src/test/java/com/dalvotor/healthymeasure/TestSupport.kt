/*
 * Shared Robolectric helpers for the tests. They run the paused main looper by a given amount of
 * fake time or until a condition holds, read the newest popup and its visible texts, and start a
 * MeasureServerStub whose address goes into a system property.
 */
package com.dalvotor.healthymeasure

import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.MeasureServerStub
import java.time.Duration

/** What the tests share: the app, the main looper's clock, the shown popup and the server stand-in. */
val app: Application get() = RuntimeEnvironment.getApplication()

/**
 * Moves the main looper's fake clock forward by millis and runs what falls due. 0 runs only what
 * is due now.
 */
fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

/** Idles the main looper until the condition holds, for real work on other threads (5 s at most). */
fun idleUntil(condition: () -> Boolean) {
    // 500 rounds of a 10 ms sleep give the 5 s limit. The condition is checked after each idle, so
    // results that other threads post to the main looper have run first. idle() does not move the
    // clock, so delayed tasks stay pending.
    repeat(500) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(10)
    }
    throw AssertionError("condition not met in time")
}

/**
 * Throws NullPointerException when no popup has been shown yet.
 */
fun latestPopup(): View = shadowOf(app).latestPopupWindow.contentView

/** The texts a person sees in the view, in layout order. */
fun shownTexts(view: View): List<String> = when {
    // INVISIBLE and GONE both hide the whole subtree.
    view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> listOf(view.text.toString())
    view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
    else -> emptyList()
}

/** Starts the server stand-in on a free port of this machine and points the app at it. */
fun startServer(): MeasureServerStub = MeasureServerStub(0).also {
    // Port 0 lets the system choose, and port() reports the port that was bound.
    System.setProperty("healthymeasure.server", "http://127.0.0.1:${it.port()}")
}
