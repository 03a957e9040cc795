/*
 * Lets the user ask a remote service, by one HTTP POST, to email a password passed in through the
 * launching intent to the address saved in preferences. onCreate builds the screen and hides the
 * send button while a recent request is on record. A tap checks the network, then
 * startSendingEmail shows a loading dialog, runs passwordRecoveryRequest on the IO dispatcher and
 * hands its reply text to showResult once the dialog is gone. Only a reply equal to the success
 * phrase, ignoring case, stores the request time in PrefUtils, and that stored time gates the
 * button on the next launch.
 */
package kk.lock

import android.os.Bundle
import android.util.Pair
import android.view.View
import androidx.lifecycle.lifecycleScope
import inno.filelocker.R
import java.io.BufferedWriter
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import n2.DebugLog
import p2.AppUtils
import q2.PasswordRecoverySendBinding
import s2.BaseActivity
import t2.LoadingDialog
import v2.PrefUtils
import z2.TypefaceLoader
import z2.AdUtils

class PasswordRecoverySendActivity : BaseActivity() {

    private lateinit var binding: PasswordRecoverySendBinding
    /**
     * Empty when the intent has no "password" extra; the request is still sent then, with an empty
     * passcode.
     */
    private var password: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = PasswordRecoverySendBinding.inflate(layoutInflater)
        setContentView(binding.root)

        password = intent.getStringExtra("password") ?: ""

        // Banner width is the screen width divided by 1.1 and truncated, e.g. 1080 px gives 981
        // px.
        val adWidth = (resources.displayMetrics.widthPixels / 1.1f).toInt()
        AdUtils.loadBanner(this, binding.adContainer, adWidth)


        val typeface = TypefaceLoader.getTypeface()
        binding.messageText.typeface = typeface
        binding.headerText.typeface = typeface
        binding.sendButton.typeface = typeface

        // Zero means no successful request has been stored, so the button is shown.
        val lastRequestTime = PrefUtils.getLastRequestTime(this)
        if (lastRequestTime != 0L) {
            val currentTime = System.currentTimeMillis()
            // If the device clock is set back, difference is negative, which is under the limit
            // and keeps the button hidden.
            val difference = currentTime - lastRequestTime
            // A new request is allowed only ten minutes after the last one
            if (difference < 600000) {
                binding.messageText.setText(R.string.email_sent_already_made)
                binding.sendButton.visibility = View.GONE
            } else {
                binding.messageText.text = getString(R.string.tap_send_email_recover_password)
                binding.sendButton.visibility = View.VISIBLE
            }
        } else {
            binding.messageText.text = getString(R.string.tap_send_email_recover_password)
            binding.sendButton.visibility = View.VISIBLE
        }
        binding.sendButton.setOnClickListener { onSendClicked(it) }
    }

    /**
     * Sends only when AppUtils reports a network; otherwise a toast asks the user to check the
     * connection and nothing is stored.
     */
    private fun onSendClicked(view: View) {
        if (AppUtils.isNetworkAvailable(this)) {
            startSendingEmail()
        } else {
            AppUtils.showToast(this, getString(R.string.check_internet_service))
        }
    }

    private fun startSendingEmail() {
        // The coroutine runs in lifecycleScope, so it is cancelled if the activity is destroyed
        // before the result is shown.
        lifecycleScope.launch(Dispatchers.Main) {
            val dialog = LoadingDialog(this@PasswordRecoverySendActivity)
            dialog.setMessage(getString(R.string.please_wait))
            dialog.show()
            // Both the preferences read and the blocking network call run off the main thread.
            val result = withContext(Dispatchers.IO) {
                val userEmail = PrefUtils.getUserEmail(this@PasswordRecoverySendActivity)
                passwordRecoveryRequest(userEmail, password, getString(R.string.app_name))
            }
            // The result is shown only from the dismiss callback, so the loading dialog never sits
            // over the result dialog or toast.
            dialog.dismissWith {
                showResult(result)
            }
        }
    }

    private fun showResult(passwordResult: String) {
        DebugLog.log("result :: $passwordResult")
        // The empty string returned on any failure never matches, so failures always end in the
        // toast.
        val isSuccess = passwordResult.equals(
            "Message has been sent",
            ignoreCase = true
        )
        if (isSuccess) {
            AppUtils.showDialog(
                this,
                getString(R.string.sent_title),
                getString(R.string.sent_desc_recover_password)
            ) { finish() }
            PrefUtils.setLastRequestTime(this, System.currentTimeMillis())
        } else {
            AppUtils.showToast(this, getString(R.string.sending_email_failed))
        }
    }

    private fun passwordRecoveryRequest(
        email: String,
        password: String,
        appName: String
    ): String {
        // Every exception, such as a malformed URL, a timeout or an I/O error, becomes an empty
        // string, as does any status other than 200.
        return try {
            // The system property, when set, replaces the default endpoint.
            val url = URL(System.getProperty("filelocker.recovery_mail_url", "https://www.recovery-service.example/verify/forgetpassword.php"))
            val connection = url.openConnection() as HttpURLConnection
            // Both timeouts are in milliseconds: 15 s to connect, 10 s to read.
            connection.readTimeout = 10000
            connection.connectTimeout = 15000
            connection.requestMethod = "POST"
            connection.doInput = true
            connection.doOutput = true

            val params = ArrayList<Pair<String, String>>().apply {
                add(Pair("email", email))
                add(Pair("passcode", password))
                add(Pair("name", "Dear"))
                add(Pair("appname", appName))
            }
            val writer = BufferedWriter(
                OutputStreamWriter(connection.outputStream, Charsets.UTF_8)
            )
            // use closes the writer, which flushes the form body before responseCode makes the
            // request complete.
            writer.use { it.write(buildQuery(params)) }

            if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                connection.inputStream.bufferedReader(Charsets.UTF_8).readText()
            } else {
                ""
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * Builds a form-encoded body; for example, the pairs (email, "a b@x") and (name, "Dear") give
     * "email=a+b%40x&name=Dear".
     */
    private fun buildQuery(params: List<Pair<String, String>>): String {
        val result = StringBuilder()
        var first = true
        for (pair in params) {
            // The first flag puts "&" only between pairs, so an empty list yields "".
            if (first) {
                first = false
            } else {
                result.append("&")
            }
            result.append(URLEncoder.encode(pair.first, "UTF-8"))
            result.append("=")
            result.append(URLEncoder.encode(pair.second, "UTF-8"))
        }
        return result.toString()
    }
}
