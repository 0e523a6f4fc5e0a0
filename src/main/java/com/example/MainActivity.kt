package com.example

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.MutableContextWrapper
import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.util.Log
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.net.toUri
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import androidx.lifecycle.lifecycleScope
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature

import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.android.libraries.identity.googleid.GoogleIdTokenParsingException

import kotlinx.coroutines.launch

import org.json.JSONObject

class MainActivity : ComponentActivity() {

    /**
     * Created in onCreate, before any page can load and reach the bridge, so
     * launchNativeGoogleSignIn can rely on it being initialized.
     */
    private lateinit var credentialManager: CredentialManager
    /**
     * Set when the Compose factory builds the view and cleared in onDestroy; the back handler,
     * deep links, the bridge and token delivery all read it and do nothing while it is null.
     */
    private var mainWebView: WebView? = null

    companion object {
        private const val TAG = "WebAppAuth"
        /**
         * Loaded at launch whenever the intent carries no http or https data string.
         */
        const val TARGET_URL = "https://mobile.webapp.example"
        /**
         * Assigned to the main view and to every popup, so all windows send the same user agent.
         */
        const val CHROME_USER_AGENT =
            "Mozilla/5.0 (Linux; Android 14; Mobile) AppleWebKit/537.36 " +
                    "(KHTML, like Gecko) Chrome/128.0.6613.127 Mobile Safari/537.36"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        credentialManager = CredentialManager.create(this)

        // Back first walks the WebView history; with no history left, the callback disables itself
        // before re-dispatching, otherwise onBackPressed would call this same callback again and
        // never reach the default handling.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                val wv = mainWebView
                if (wv != null && wv.canGoBack()) {
                    wv.goBack()
                } else {
                    isEnabled = false
                    onBackPressedDispatcher.onBackPressed()
                }
            }
        })

        val initialUrl = intent?.dataString?.takeIf { isWebUrl(it) } ?: TARGET_URL

        setContent {
            AndroidView(
                factory = { ctx ->
                    WebView(ctx).apply {
                        // Stored before the first load so the back handler, the bridge and
                        // onNewIntent can reach the view as soon as pages start running.
                        mainWebView = this
                        // Settings, the bridge and both clients are installed before loadUrl, so
                        // the first page already has them.
                        setupChromiumWebView(this)
                        loadUrl(initialUrl)
                    }
                },
                modifier = Modifier
                    .fillMaxSize()
                    .systemBarsPadding()
                    .imePadding()
            )
        }
    }

    // ══════════════════════════════════════════════════════════════════════
    // Deep link handling
    // ══════════════════════════════════════════════════════════════════════

    override fun onNewIntent(intent: Intent) {
        // setIntent keeps getIntent() pointing at the newest link; only http or https data strings
        // are loaded into the existing view, and any other string is ignored.
        super.onNewIntent(intent)
        setIntent(intent)
        val dataStr = intent.dataString
        if (!dataStr.isNullOrEmpty() && isWebUrl(dataStr)) {
            mainWebView?.loadUrl(dataStr)
        }
        CookieManager.getInstance().flush()
    }

    /**
     * Exposed to page script as window.AndroidAuth. JavascriptInterface methods run on a WebView
     * background thread, so the work moves into lifecycleScope, which runs on the main thread
     * where the WebView may be read.
     */
    inner class AndroidAuthBridge {
        @JavascriptInterface
        fun startGoogleLogin() {
            lifecycleScope.launch {
                // The origin comes from the main view's current top-level URL; a missing URL
                // becomes empty and fails isAppOrigin.
                val currentUrl = mainWebView?.url ?: ""
                if (!isAppOrigin(currentUrl)) {
                    Log.w(TAG, "Blocked AndroidAuth call from untrusted origin: ${currentUrl.lowercase()}")
                    return@launch
                }
                launchNativeGoogleSignIn()
            }
        }
    }

    /**
     * Tries three requests in order: accounts already authorized for this client, then all Google
     * accounts on the device, then the Sign in with Google sheet. Only NoCredentialException moves
     * on to the next stage. Cancellation ends quietly, and any other GetCredentialException shows
     * a toast and ends. Each success goes to handleGoogleSignInResult.
     */
    private suspend fun launchNativeGoogleSignIn() {
        val serverClientId = getString(R.string.default_web_client_id).trim()
        // An empty id, or one such as YOUR_CLIENT_ID that still starts with YOUR_, counts as
        // unconfigured: the toast shows and no request is made.
        if (serverClientId.isEmpty() || serverClientId.startsWith("YOUR_")) {
            Toast.makeText(this, "Google Web Client ID is not configured yet.", Toast.LENGTH_LONG).show()
            return
        }
        // The same wrapper around this activity is the context for all three getCredential calls.
        val credentialContext = MutableContextWrapper(this)
        // Filtering by authorized accounts limits the first stage to accounts that have already
        // signed in to this server client; with auto-select off, the user always confirms.
        val authorizedOption = GetGoogleIdOption.Builder()
            .setFilterByAuthorizedAccounts(true)
            .setServerClientId(serverClientId)
            .setAutoSelectEnabled(false)
            .build()

        val authorizedRequest = GetCredentialRequest.Builder()
            .addCredentialOption(authorizedOption)
            .build()

        try {
            // Suspends until the user picks an account, dismisses the sheet, or the request fails.
            val response = credentialManager.getCredential(credentialContext, authorizedRequest)
            handleGoogleSignInResult(response)
            return
        } catch (e: GetCredentialCancellationException) {
            return
        } catch (_: NoCredentialException) {
            // Fall through to sign-in with all accounts.
        } catch (e: GetCredentialException) {
            Log.e(TAG, "Authorized Google credential failed", e)
            Toast.makeText(this, "Google Sign-In failed: ${e.message}", Toast.LENGTH_SHORT).show()
            return
        }

        // Same request without the authorized-account filter, so any Google account on the device
        // can be offered.
        val allAccountsOption = GetGoogleIdOption.Builder()
            .setFilterByAuthorizedAccounts(false)
            .setServerClientId(serverClientId)
            .setAutoSelectEnabled(false)
            .build()

        val allAccountsRequest = GetCredentialRequest.Builder()
            .addCredentialOption(allAccountsOption)
            .build()

        try {
            val response = credentialManager.getCredential(credentialContext, allAccountsRequest)
            handleGoogleSignInResult(response)
            return
        } catch (e: GetCredentialCancellationException) {
            return
        } catch (_: NoCredentialException) {
            // Fall through to the sign-in-with-Google sheet.
        } catch (e: GetCredentialException) {
            Log.e(TAG, "Google ID credential failed", e)
            Toast.makeText(this, "Google Sign-In failed: ${e.message}", Toast.LENGTH_SHORT).show()
            return
        }

        // The last stage shows the button-style sign-in flow, which also lets the user add an
        // account.
        val signInWithGoogleOption = GetSignInWithGoogleOption.Builder(serverClientId).build()

        val signInWithGoogleRequest = GetCredentialRequest.Builder()
            .addCredentialOption(signInWithGoogleOption)
            .build()

        // This stage has no NoCredentialException branch, so that case lands in the general catch
        // and shows the "no account" toast.
        try {
            val response = credentialManager.getCredential(credentialContext, signInWithGoogleRequest)
            handleGoogleSignInResult(response)
        } catch (e: GetCredentialCancellationException) {
            return
        } catch (e: GetCredentialException) {
            Log.e(TAG, "Sign in with Google failed", e)
            Toast.makeText(this, "No Google account available or sign-in cancelled.", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Accepts only a CustomCredential of the Google ID token type; any other credential type is
     * logged and dropped without UI feedback.
     */
    private fun handleGoogleSignInResult(response: GetCredentialResponse) {
        val credential = response.credential
        if (credential is CustomCredential &&
            credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL
        ) {
            try {
                // Parses the credential's data bundle and throws GoogleIdTokenParsingException
                // when it does not hold a valid ID token.
                val googleIdTokenCredential = GoogleIdTokenCredential.createFrom(credential.data)
                val idToken = googleIdTokenCredential.idToken
                // quote wraps the token in double quotes and escapes it, so token abc becomes
                // "abc" and the script runs window.onNativeGoogleLogin("abc");
                val quotedToken = JSONObject.quote(idToken)
                // Posting runs the script on the view's UI thread; the origin is checked again
                // there because the page may have moved between the request and delivery, and the
                // token goes only to a page on the app host.
                mainWebView?.post {
                    val wv = mainWebView
                    if (wv != null && isAppOrigin(wv.url)) {
                        wv.evaluateJavascript("window.onNativeGoogleLogin($quotedToken);", null)
                    } else {
                        Log.w(TAG, "Google token not delivered to page outside the app origin")
                    }
                }
            } catch (e: GoogleIdTokenParsingException) {
                Log.e(TAG, "Invalid Google ID token response", e)
                Toast.makeText(this, "Invalid Google token received.", Toast.LENGTH_SHORT).show()
            }
        } else {
            Log.e(TAG, "Unexpected credential type: ${credential.type}")
        }
    }

    /**
     * Each setting is applied only when the installed WebView reports the feature, so older
     * providers keep their defaults. Web authentication is enabled for the app, and the empty
     * allow list sends the X-Requested-With header to no origin.
     */
    private fun configureWebKitAuthSupport(settings: WebSettings) {
        if (WebViewFeature.isFeatureSupported(WebViewFeature.WEB_AUTHENTICATION)) {
            WebSettingsCompat.setWebAuthenticationSupport(
                settings,
                WebSettingsCompat.WEB_AUTHENTICATION_SUPPORT_FOR_APP
            )
        }

        if (WebViewFeature.isFeatureSupported(WebViewFeature.REQUESTED_WITH_HEADER_ALLOW_LIST)) {
            WebSettingsCompat.setRequestedWithHeaderOriginAllowList(settings, emptySet())
        }
    }

    private fun isAppOrigin(url: String?): Boolean {
        if (url.isNullOrEmpty()) return false
        val uri = url.toUri()
        val host = uri.host?.lowercase() ?: return false
        return uri.scheme.equals("https", ignoreCase = true) &&
                (host == "webapp.example" || host.endsWith(".webapp.example"))
    }

    /**
     * A prefix test only; the URL is not parsed.
     */
    private fun isWebUrl(url: String): Boolean {
        return url.startsWith("https://", ignoreCase = true) ||
                url.startsWith("http://", ignoreCase = true)
    }

    private fun isAuthFlowUrl(url: String): Boolean {
        val lowercaseUrl = url.lowercase()
        return lowercaseUrl.contains("accounts.google.") ||
                lowercaseUrl.contains("oauth") ||
                lowercaseUrl.contains("/auth/") ||
                lowercaseUrl.contains("/__/auth/") ||
                lowercaseUrl.contains("callback") ||
                lowercaseUrl.contains("gsi") ||
                lowercaseUrl.contains("signin") ||
                lowercaseUrl.contains("login") ||
                lowercaseUrl.contains("code=") ||
                lowercaseUrl.contains("id_token=") ||
                lowercaseUrl.contains("access_token=")
    }

    fun setupChromiumWebView(webView: WebView) {
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            databaseEnabled = true
            // Multiple windows, together with script-opened windows, make window.open reach
            // onCreateWindow below instead of loading in the same view.
            setSupportMultipleWindows(true)
            javaScriptCanOpenWindowsAutomatically = true
            allowFileAccess = true
            allowContentAccess = true
            loadWithOverviewMode = true
            useWideViewPort = true
            cacheMode = WebSettings.LOAD_DEFAULT
            userAgentString = CHROME_USER_AGENT
            configureWebKitAuthSupport(this)
        }

        // Every page loaded in this view sees window.AndroidAuth, which is why startGoogleLogin
        // checks the origin itself.
        webView.addJavascriptInterface(AndroidAuthBridge(), "AndroidAuth")

        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        // Third-party cookie acceptance is set per view; the popup sets it again for its own view.
        cookieManager.setAcceptThirdPartyCookies(webView, true)

        webView.webViewClient = object : WebViewClient() {
            // Returning true cancels the WebView load; handleExternalUrl returns false for
            // ordinary web URLs, so those load in place.
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                val url = request?.url?.toString() ?: return false
                return handleExternalUrl(this@MainActivity, url, view)
            }

            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // Overload for older API levels that pass only the URL string, with the same
                // routing as above.
                return url?.let { handleExternalUrl(this@MainActivity, it, view) } ?: false
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Flushing after each page writes the session cookies to storage so they survive
                // the process being killed.
                CookieManager.getInstance().flush()
            }
        }

        webView.webChromeClient = object : WebChromeClient() {
            // Builds a new WebView for window.open, shows it in a dialog and hands it to the
            // opener through the transport message.
            override fun onCreateWindow(
                view: WebView?,
                isDialog: Boolean,
                isUserGesture: Boolean,
                resultMsg: Message?
            ): Boolean {
                // Falls back to the activity when the opener view is null.
                val context = view?.context ?: this@MainActivity
                val popupWebView = WebView(context).apply {
                    layoutParams = android.view.ViewGroup.LayoutParams(
                        android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                        android.view.ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    // Mirrors the main view's settings, apart from the overview, wide-viewport and
                    // cache-mode settings.
                    settings.apply {
                        javaScriptEnabled = true
                        domStorageEnabled = true
                        databaseEnabled = true
                        setSupportMultipleWindows(true)
                        javaScriptCanOpenWindowsAutomatically = true
                        allowFileAccess = true
                        allowContentAccess = true
                        userAgentString = CHROME_USER_AGENT
                        configureWebKitAuthSupport(this)
                    }

                    // CookieManager is process-wide, so the popup shares cookies and sign-in
                    // sessions with the main view.
                    val cm = CookieManager.getInstance()
                    cm.setAcceptCookie(true)
                    cm.setAcceptThirdPartyCookies(this, true)
                }

                val dialog = Dialog(context, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen).apply {
                    setContentView(popupWebView)
                    // Runs on every kind of dismissal (back on the dialog, window.close or the
                    // redirect below), so the popup WebView is destroyed exactly when its dialog
                    // goes away.
                    setOnDismissListener {
                        CookieManager.getInstance().flush()
                        popupWebView.destroy()
                    }
                }

                popupWebView.webChromeClient = object : WebChromeClient() {
                    // Called when popup script runs window.close(); any exception from flushing or
                    // dismissing is swallowed.
                    override fun onCloseWindow(window: WebView?) {
                        try {
                            CookieManager.getInstance().flush()
                            dialog.dismiss()
                        } catch (e: Exception) { }
                    }
                }

                popupWebView.webViewClient = object : WebViewClient() {
                    override fun shouldOverrideUrlLoading(w: WebView?, request: WebResourceRequest?): Boolean {
                        val url = request?.url?.toString() ?: return false
                        // Outside-app links are handled first, so a payment link in a popup still
                        // leaves the app.
                        if (handleExternalUrl(this@MainActivity, url, w)) return true
                        if ((url.contains("webapp.example") || url.contains("webapp-school.example")) &&
                            !url.contains("cashfree") &&
                            !url.contains("payment") &&
                            !url.contains("checkout") &&
                            !isAuthFlowUrl(url)) {
                            view?.loadUrl(url)
                            try {
                                CookieManager.getInstance().flush()
                                dialog.dismiss()
                            } catch (e: Exception) { }
                            return true
                        }
                        return false
                    }

                    @Deprecated("Deprecated in Java")
                    override fun shouldOverrideUrlLoading(w: WebView?, url: String?): Boolean {
                        return url?.let { handleExternalUrl(this@MainActivity, it, w) } ?: false
                    }

                    override fun onPageFinished(w: WebView?, url: String?) {
                        super.onPageFinished(w, url)
                        CookieManager.getInstance().flush()
                    }
                }

                // The opener's message carries a WebViewTransport; setting its webView and sending
                // the message links the new window to the page's window.open call. Returning true
                // reports that a window was created.
                val transport = resultMsg?.obj as? WebView.WebViewTransport
                transport?.webView = popupWebView
                resultMsg?.sendToTarget()
                dialog.show()
                return true
            }
        }
    }

    // ── Lifecycle & Cleanup ──

    override fun onResume() {
        super.onResume()
        // Resumes the main view's timers and script together with the activity.
        mainWebView?.onResume()
        CookieManager.getInstance().flush()
    }

    override fun onPause() {
        // Pauses the WebView and flushes cookies before super.onPause, while the activity is still
        // fully in the foreground.
        mainWebView?.onPause()
        CookieManager.getInstance().flush()
        super.onPause()
    }

    override fun onDestroy() {
        CookieManager.getInstance().flush()
        // Destroying and clearing the view makes later callbacks, such as a late token delivery,
        // find null and do nothing.
        mainWebView?.destroy()
        mainWebView = null
        super.onDestroy()
    }

    private fun handleExternalUrl(
        context: Context,
        url: String,
        webView: WebView? = null
    ): Boolean {
        val lowercaseUrl = url.lowercase()

        if (url.startsWith("http://") || url.startsWith("https://")) {
            // Messaging links open without a canLaunchIntent check; if nothing can handle them,
            // launchExternalIntent shows a toast and still returns true.
            if (lowercaseUrl.contains("api.whatsapp.com") ||
                lowercaseUrl.contains("wa.me") ||
                lowercaseUrl.contains("whatsapp.com/send")) {
                return launchExternalIntent(context, Intent(Intent.ACTION_VIEW, Uri.parse(url)), "WhatsApp")
            }

            // The listed payment hosts leave the app only when another app resolves the link.
            // Otherwise control falls through and false is returned, so the page loads in the
            // WebView.
            if (lowercaseUrl.contains("pay.binance.com") ||
                lowercaseUrl.contains("binance.com/pay") ||
                lowercaseUrl.contains("binance.com/en/pay") ||
                lowercaseUrl.contains("app.binance.com") ||
                lowercaseUrl.contains("bnc.lt")) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                if (canLaunchIntent(context, intent)) {
                    return launchExternalIntent(context, intent, "Binance")
                }
            }

            if (lowercaseUrl.contains("phon.pe") ||
                lowercaseUrl.contains("ulink.paytm.com") ||
                lowercaseUrl.contains("gpay.app.goo.gl")) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                if (canLaunchIntent(context, intent)) {
                    return launchExternalIntent(context, intent, "Payment App")
                }
            }

            return false
        }

        if (url.startsWith("intent://")) {
            return handleIntentUri(context, url, webView)
        }

        // The name is used only in toast text; the intent is the same for every scheme.
        val appName = when {
            lowercaseUrl.startsWith("binance://") || lowercaseUrl.startsWith("bnc://") ||
                    lowercaseUrl.startsWith("binancepay://") || lowercaseUrl.startsWith("bpay://") -> "Binance"
            lowercaseUrl.startsWith("upi://") -> "UPI Payment App"
            lowercaseUrl.startsWith("phonepe://") -> "PhonePe"
            lowercaseUrl.startsWith("gpay://") || lowercaseUrl.startsWith("tez://") -> "Google Pay"
            lowercaseUrl.startsWith("paytmmp://") || lowercaseUrl.startsWith("paytm://") -> "Paytm"
            lowercaseUrl.startsWith("bhim://") -> "BHIM UPI"
            lowercaseUrl.startsWith("cred://") || lowercaseUrl.startsWith("credpay://") -> "CRED"
            lowercaseUrl.startsWith("mobikwik://") -> "MobiKwik"
            lowercaseUrl.startsWith("amazonpay://") -> "Amazon Pay"
            lowercaseUrl.startsWith("cashfree://") || lowercaseUrl.startsWith("cfpay://") -> "Cashfree"
            lowercaseUrl.startsWith("whatsapp://") -> "WhatsApp"
            lowercaseUrl.startsWith("mailto:") -> "Email Client"
            lowercaseUrl.startsWith("tel:") -> "Phone"
            lowercaseUrl.startsWith("sms:") -> "Messaging App"
            else -> "External Application"
        }

        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // The BROWSABLE category restricts handlers to activities that accept links from browsers.
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        return launchExternalIntent(context, intent, appName)
    }

    private fun handleIntentUri(
        context: Context,
        url: String,
        webView: WebView?
    ): Boolean {
        try {
            val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
            intent?.let {
                it.addCategory(Intent.CATEGORY_BROWSABLE)
                it.component = null
                it.selector = null

                try {
                    context.startActivity(it)
                } catch (e: Exception) {
                    val fallbackUrl = it.getStringExtra("browser_fallback_url")
                    if (fallbackUrl.isNullOrEmpty()) {
                        val packageName = it.`package`
                        if (!packageName.isNullOrEmpty()) {
                            val marketUri = "market://details?id=$packageName".toUri()
                            // Not guarded here: if the store link also fails, the exception
                            // reaches the outer catch and the toast is shown.
                            context.startActivity(Intent(Intent.ACTION_VIEW, marketUri))
                        }
                    } else if (fallbackUrl.startsWith("http://") || fallbackUrl.startsWith("https://")) {
                        if (webView != null) webView.loadUrl(fallbackUrl)
                        else context.startActivity(Intent(Intent.ACTION_VIEW, fallbackUrl.toUri()))
                    }
                }
                return true
            }
        } catch (e: Exception) {
            Toast.makeText(context, "Could not open external payment app", Toast.LENGTH_SHORT).show()
        }
        return true
    }

    /**
     * Resolves the default handler; no match, an exception, or a match in this app's own package
     * all count as not launchable.
     */
    private fun canLaunchIntent(context: Context, intent: Intent): Boolean {
        return try {
            context.packageManager
                .resolveActivity(intent, 0)
                ?.activityInfo
                ?.let { it.packageName != context.packageName } ?: false
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Always returns true, even when the launch fails, so the WebView never tries the URL; the
     * failure is shown only as a toast naming appName.
     */
    private fun launchExternalIntent(context: Context, intent: Intent, appName: String): Boolean {
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, "$appName is not installed on this device.", Toast.LENGTH_LONG).show()
        } catch (e: Exception) {
            Toast.makeText(context, "Unable to open $appName", Toast.LENGTH_SHORT).show()
        }
        return true
    }
}
