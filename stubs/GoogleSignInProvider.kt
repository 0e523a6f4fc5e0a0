// Stand-in for Google's sign-in provider, the part of Google Play services that answers Credential Manager
// for Google ID tokens; the real one is not rebuilt. Registered in the app's manifest the way the real one is.
// It answers from the Google accounts the device holds (AccountManager, type "com.google") with an unsigned
// JWT-shaped ID token built from the request (its server client id as "aud") and the account.
package stubs

import android.accounts.AccountManager
import android.content.Context
import android.os.CancellationSignal
import android.util.Base64
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CreateCredentialRequest
import androidx.credentials.CreateCredentialResponse
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.CredentialProvider
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.ClearCredentialUnsupportedException
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.CreateCredentialUnsupportedException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import java.util.concurrent.Executor
import org.json.JSONObject

class GoogleSignInProvider(context: Context) : CredentialProvider {
    private val appContext = context.applicationContext
    // Accounts that have signed in to this app: what filterByAuthorizedAccounts offers.
    private val authorized = appContext.getSharedPreferences("google_sign_in_stub", Context.MODE_PRIVATE)

    /**
     * Fixed at true here, whereas the Play services provider reports availability from the
     * device's Google Play services.
     */
    override fun isAvailableOnDevice() = true

    override fun onGetCredential(
        context: Context,
        request: GetCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<GetCredentialResponse, GetCredentialException>
    ) {
        val accounts = AccountManager.get(appContext).getAccountsByType("com.google").map { it.name }
        val signedIn = authorized.getStringSet("accounts", null) ?: emptySet()
        for (option in request.credentialOptions) {
            val (clientId, nonce, authorizedOnly) = when (option) {
                is GetGoogleIdOption -> Triple(option.serverClientId, option.nonce, option.filterByAuthorizedAccounts)
                is GetSignInWithGoogleOption -> Triple(option.serverClientId, option.nonce, false)
                else -> continue
            }
            // The first matching account is taken with no chooser and with cancellationSignal
            // unread, unlike real Google sign-in, which shows a sheet where the user picks an
            // account or cancels.
            val email = accounts.firstOrNull { !authorizedOnly || it in signedIn } ?: continue
            authorized.edit().putStringSet("accounts", signedIn + email).apply()
            val credential = GoogleIdTokenCredential.Builder()
                .setId(email)
                .setIdToken(idToken(clientId, nonce, email))
                .build()
            executor.execute { callback.onResult(GetCredentialResponse(credential)) }
            return
        }
        executor.execute { callback.onError(NoCredentialException("No Google account on this device for this request")) }
    }

    private fun idToken(clientId: String, nonce: String?, email: String): String {
        val payload = JSONObject()
            .put("iss", "https://accounts.google.com")
            .put("aud", clientId)
            .put("sub", email)
            .put("email", email)
            .put("nonce", nonce)
        return listOf("""{"alg":"none","typ":"JWT"}""", payload.toString(), "").joinToString(".") {
            Base64.encodeToString(it.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
        }
    }

    /**
     * Creating and clearing always fail here, whereas the Play services provider saves passwords
     * and passkeys and clears sign-in state.
     */
    override fun onCreateCredential(
        context: Context,
        request: CreateCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException>
    ) = executor.execute { callback.onError(CreateCredentialUnsupportedException("Not offered by this stand-in")) }

    override fun onClearCredential(
        request: ClearCredentialStateRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<Void?, ClearCredentialException>
    ) = executor.execute { callback.onError(ClearCredentialUnsupportedException("Not offered by this stand-in")) }
}
