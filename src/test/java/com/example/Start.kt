package com.example

import android.content.Intent
import android.net.Uri
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.system.exitProcess

/**
 * The start (see README): MainActivity under Robolectric, launched with an optional deep link, on a device
 * with the apps (--app=PACKAGE=URI) and Google accounts (--account=EMAIL) given; then one action a line from
 * standard input, each followed by one line of what the app did.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test fun run() {
        val args = System.getProperty("start.args").orEmpty().split(" ").filter { it.isNotEmpty() }
        fun option(name: String) = args.filter { it.startsWith("--$name=") }.map { it.substringAfter("=") }
        val host = Host(args.firstOrNull { !it.startsWith("--") }, option("app"), option("account"))
        println("start: ${host.report()}")
        for (line in generateSequence(::readLine)) {
            val (action, arg) = line.trim().split(Regex("\\s+"), limit = 2).plus("").take(2)
            when (action) {
                "tap" -> host.tap(arg)
                "open" -> host.openPopup()
                "popup" -> host.tap(arg, host.popup ?: continue)
                "close" -> host.closePopup()
                "login" -> host.login()
                "intent" -> host.controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(arg)))
                "back" -> host.activity.onBackPressedDispatcher.onBackPressed()
                "pause" -> host.controller.pause()
                "resume" -> host.controller.resume()
                "end" -> host.controller.pause().stop().destroy()
                else -> { println("unknown action: $line"); continue }
            }
            host.idle()
            println("$line: ${host.report()}")
        }
    }

    companion object {
        @JvmStatic fun main(args: Array<String>) {
            System.setProperty("start.args", args.joinToString(" "))
            val result = JUnitCore.runClasses(Start::class.java)
            result.failures.forEach { System.err.println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
