package com.example

import android.accounts.Account
import android.accounts.AccountManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowServiceManager
import org.robolectric.shadows.ShadowToast

/**
 * The host's side under Robolectric, for the start and the tests: a device with the given apps
 * ("package=scheme://host" or "package=scheme:") and Google accounts, MainActivity launched on it,
 * and the page's and the user's actions played on it.
 */
class Host(url: String? = null, apps: List<String> = emptyList(), accounts: List<String> = emptyList()) {
    private val app = RuntimeEnvironment.getApplication()
    val controller = run {
        // A device without the framework credential service: Credential Manager then asks the manifest's provider.
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
        shadowOf(app).checkActivities(true)
        apps.forEach(::install)
        accounts.forEach { shadowOf(AccountManager.get(app)).addAccount(Account(it, "com.google")) }
        Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java).setData(url?.let(Uri::parse))).setup()
    }
    val activity: MainActivity get() = controller.get()
    val webView = find(activity.window.decorView)!!
    var popup: WebView? = null
    private var recorded: String? = null

    init { idle() }

    /** An app with an activity for VIEW of the URI in [spec]; one that web pages can't open unless [browsable]. */
    fun install(spec: String, browsable: Boolean = true) {
        val (pkg, target) = spec.split("=", limit = 2)
        val uri = Uri.parse(target)
        val component = ComponentName(pkg, "$pkg.Main")
        shadowOf(app.packageManager).addActivityIfNotPresent(component)
        shadowOf(app.packageManager).addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            if (browsable) addCategory(Intent.CATEGORY_BROWSABLE)
            addDataScheme(uri.scheme)
            uri.host?.let { addDataAuthority(it, null) }
        })
    }

    private fun find(v: View): WebView? =
        v as? WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }

    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /** A link tapped in [view]: the app's WebViewClient decides, else the WebView loads it. */
    fun tap(url: String, view: WebView = webView) {
        if (!shadowOf(view).webViewClient.shouldOverrideUrlLoading(view, request(url))) view.loadUrl(url)
        idle()
    }

    /** The page calls window.open: the WebChromeClient gets onCreateWindow. */
    fun openPopup() {
        val transport = webView.WebViewTransport()
        shadowOf(webView).webChromeClient.onCreateWindow(webView, false, true, Message.obtain(Handler(Looper.getMainLooper()), 0, transport))
        idle()
        popup = transport.webView
    }

    fun closePopup() = popup?.let { shadowOf(it).webChromeClient.onCloseWindow(it); idle() }

    fun login() {
        (shadowOf(webView).getJavascriptInterface("AndroidAuth") as MainActivity.AndroidAuthBridge).startGoogleLogin()
        idle()
    }

    /** Runs what the app posted; a URL newly loaded in the main WebView becomes its history entry, as the page's would. */
    fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(webView).lastLoadedUrl.takeIf { it != recorded }?.let { recorded = it; shadowOf(webView).pushEntryToHistory(it) }
    }

    private var seenJs: String? = null
    private var seenToasts = 0

    /** One line saying what the app did since the last report; the URL, popup and finishing are as they stand. */
    fun report(): String {
        val started = shadowOf(app).nextStartedActivity?.let { "${it.action} ${it.dataString}" }
        val lastJs = shadowOf(webView).lastEvaluatedJavascript
        val js = lastJs.takeIf { it !== seenJs }.also { seenJs = lastJs }
        val toast = ShadowToast.getTextOfLatestToast().takeIf { ShadowToast.shownToastCount() != seenToasts }
        seenToasts = ShadowToast.shownToastCount()
        return "url=${webView.url} started=$started toast=$toast js=$js " +
            "popup=${ShadowDialog.getLatestDialog()?.isShowing == true} finishing=${activity.isFinishing}"
    }
}
