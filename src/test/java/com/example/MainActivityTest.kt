/*
 * Drives MainActivity through Host, which builds a Robolectric device with the listed apps and
 * Google accounts, launches the activity and plays taps, popups, intents and sign-ins on it. Each
 * test builds a fresh Host and checks what Robolectric's shadows recorded: the WebView's last
 * loaded URL, the next started activity, the latest toast and dialog, and the last evaluated
 * JavaScript. The sign-in tests get their answers from the GoogleSignInProvider stub, which
 * Credential Manager asks because Host turns off the framework credential service.
 */
package com.example

import android.content.Intent
import android.net.Uri
import android.util.Base64
import android.webkit.CookieManager
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private fun Host.loaded(view: android.webkit.WebView = webView) = shadowOf(view).lastLoadedUrl
    /**
     * nextStartedActivity removes the intent it returns, so each call sees only starts made since
     * the previous one, and null means nothing new was started.
     */
    private fun Host.started() = shadowOf(activity).nextStartedActivity?.dataString
    /**
     * After openPopup the latest dialog is the popup's, so a dismissed popup reads as not showing.
     */
    private fun popupShowing() = ShadowDialog.getLatestDialog()?.isShowing == true

    @Test fun opensTheWebAppInAConfiguredWebView() {
        val host = Host()
        assertEquals(MainActivity.TARGET_URL, host.loaded())
        with(host.webView.settings) {
            assertTrue(javaScriptEnabled && domStorageEnabled && supportMultipleWindows())
            assertEquals(MainActivity.CHROME_USER_AGENT, userAgentString)
        }
        assertTrue(CookieManager.getInstance().acceptCookie())
    }

    @Test fun launchDeepLinkLoadsWebUrlsOnly() {
        assertEquals("https://mobile.webapp.example/course/7", Host("https://mobile.webapp.example/course/7").loaded())
        // The upi: launch link is not loaded, and the start page loads instead.
        assertEquals(MainActivity.TARGET_URL, Host("upi://pay?pa=x").loaded())
    }

    @Test fun newIntentLoadsWebUrlsOnly() {
        val host = Host()
        host.controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://mobile.webapp.example/news")))
        assertEquals("https://mobile.webapp.example/news", host.loaded())
        host.controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("tel:123")))
        assertEquals("https://mobile.webapp.example/news", host.loaded())
    }

    @Test fun backGoesBackInTheWebViewThenCloses() {
        val host = Host()
        // Host.idle records each newly loaded URL as a history entry, so after this tap the
        // WebView has TARGET_URL to go back to.
        host.tap("https://mobile.webapp.example/page2")
        host.activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(MainActivity.TARGET_URL, host.webView.url)
        assertFalse(host.activity.isFinishing)
        host.activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(host.activity.isFinishing)
    }

    @Test fun externalLinksGoToTheirApps() {
        val host = Host(apps = listOf("com.whatsapp=https://wa.me", "com.phonepe.app=https://phon.pe", "in.upi=upi://pay"))
        host.tap("https://wa.me/15550001")
        assertEquals("https://wa.me/15550001", host.started())
        host.tap("upi://pay?pa=shop@bank")
        assertEquals("upi://pay?pa=shop@bank", host.started())
        host.tap("https://phon.pe/p/abc")
        assertEquals("https://phon.pe/p/abc", host.started())
        // The app's own origin loads in place, and started() is null because the earlier starts
        // were already taken by previous calls.
        host.tap("https://mobile.webapp.example/shop")
        assertNull(host.started())
        assertEquals("https://mobile.webapp.example/shop", host.loaded())
    }

    @Test fun paymentWebLinkWithoutItsAppStaysInTheWebView() {
        val host = Host()
        // No app is installed for this host, so the payment link loads in the WebView and no toast
        // is shown.
        host.tap("https://ulink.paytm.com/pay?x=1")
        assertEquals("https://ulink.paytm.com/pay?x=1", host.loaded())
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    @Test fun customSchemeWithoutAnAppToastsAndStays() {
        val host = Host()
        // The bank app handles upi: but lacks the BROWSABLE category, so a web link counts as
        // having no app to open it.
        host.install("com.bank=upi:", browsable = false)
        host.tap("upi://pay?pa=shop@bank")
        assertEquals("UPI Payment App is not installed on this device.", ShadowToast.getTextOfLatestToast())
        assertEquals(MainActivity.TARGET_URL, host.loaded())
        host.tap("cred://home")
        assertEquals("CRED is not installed on this device.", ShadowToast.getTextOfLatestToast())
    }

    @Test fun intentUriFallsBackToItsUrlThenToTheStore() {
        val host = Host(apps = listOf("com.android.vending=market://details"))
        // The fallback URL is percent-encoded in the intent URI and is expected to load decoded.
        host.tap("intent://scan/#Intent;scheme=zxing;package=com.scanner;" +
            "S.browser_fallback_url=https%3A%2F%2Fmobile.webapp.example%2Fnoapp;end")
        assertEquals("https://mobile.webapp.example/noapp", host.loaded())
        host.tap("intent://scan/#Intent;scheme=zxing;package=com.scanner;end")
        assertEquals("market://details?id=com.scanner", host.started())
    }

    @Test fun popupLinksBackToTheAppLoadInTheMainWebView() {
        val host = Host()
        host.openPopup()
        val popup = host.popup!!
        assertTrue(popupShowing())
        assertTrue(popup.settings.javaScriptEnabled && popup.settings.supportMultipleWindows())
        assertEquals(MainActivity.CHROME_USER_AGENT, popup.settings.userAgentString)
        // A link to the app's own origin tapped in the popup loads in the main WebView and
        // dismisses the popup.
        host.tap("https://mobile.webapp.example/dashboard", popup)
        assertEquals("https://mobile.webapp.example/dashboard", host.loaded())
        assertFalse(popupShowing())
    }

    @Test fun popupKeepsAuthAndPaymentPagesAndClosesOnWindowClose() {
        val host = Host()
        host.openPopup()
        val popup = host.popup!!
        // Auth handler and payment pages stay in the popup, leaving the main WebView on
        // TARGET_URL.
        host.tap("https://mobile.webapp.example/__/auth/handler?code=1", popup)
        assertEquals("https://mobile.webapp.example/__/auth/handler?code=1", host.loaded(popup))
        host.tap("https://mobile.webapp.example/payment/start", popup)
        assertEquals("https://mobile.webapp.example/payment/start", host.loaded(popup))
        assertEquals(MainActivity.TARGET_URL, host.loaded())
        // A scheme with no app toasts without closing the popup; only onCloseWindow closes it.
        host.tap("whatsapp://send?text=hi", popup)
        assertEquals("WhatsApp is not installed on this device.", ShadowToast.getTextOfLatestToast())
        assertTrue(popupShowing())
        host.closePopup()
        assertFalse(popupShowing())
    }

    @Test fun lifecyclePausesResumesAndDestroysTheWebView() {
        val host = Host()
        val web = shadowOf(host.webView)
        host.controller.pause()
        assertTrue(web.wasOnPauseCalled())
        host.controller.resume()
        assertTrue(web.wasOnResumeCalled())
        host.controller.pause().stop().destroy()
        assertTrue(web.wasDestroyCalled())
    }

    @Test fun googleSignInHandsTheTokenToThePage() {
        val host = Host(accounts = listOf("learner@gmail.com"))
        host.login()
        val js = shadowOf(host.webView).lastEvaluatedJavascript
        // The page gets the ID token as the one string argument of window.onNativeGoogleLogin, and
        // the regex pulls it out.
        val token = Regex("""^window\.onNativeGoogleLogin\("([^"]+)"\);$""").find(js)!!.groupValues[1]
        // The token's second dot-separated part is the URL-safe Base64 JSON payload, whose aud
        // should be the requested server client id.
        val payload = JSONObject(String(Base64.decode(token.split(".")[1], Base64.URL_SAFE)))
        assertEquals(host.activity.getString(R.string.default_web_client_id), payload.getString("aud"))
        assertEquals("learner@gmail.com", payload.getString("email"))
    }

    @Test fun googleSignInIgnoresPagesOutsideTheAppOrigin() {
        // Neither another host nor plain http on the app's host counts as the app's origin, so no
        // token reaches either page.
        for (page in listOf("https://evilwebapp.example/", "http://mobile.webapp.example/")) {
            val host = Host(page, accounts = listOf("learner@gmail.com"))
            host.login()
            assertNull(shadowOf(host.webView).lastEvaluatedJavascript)
        }
    }

    @Test fun googleSignInWithoutAnAccountToasts() {
        val host = Host()
        host.login()
        // With no com.google account the stub answers NoCredentialException, and the page gets no
        // JavaScript.
        assertEquals("No Google account available or sign-in cancelled.", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(host.webView).lastEvaluatedJavascript)
    }
}
