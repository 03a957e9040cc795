/*
 * Background task that sends a password-recovery mail request. It POSTs four form-encoded fields
 * to the recovery mail service: the recovery address saved in preferences, the password, a fixed
 * name and the app name. onPreExecute shows a progress dialog and doInBackground makes the
 * request. onPostExecute counts only the reply "Message has been sent" (any case) as success: it
 * stores the send time under "last_mail_sent" and shows a dialog whose OK button finishes the
 * activity. Any other reply, including the empty string returned on errors or a non-200 status,
 * shows a failure toast.
 */
package kk.filelock;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Pair;
import android.widget.Toast;

import inno.filelocker.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SendPasswordTask extends AsyncTask<Void, Void, String> {

    private Activity activity;
    private SharedPreferences prefs;
    private String password;
    private ProgressDialog progressDialog;

    public SendPasswordTask(Activity activity, SharedPreferences prefs, String password) {
        this.activity = activity;
        this.prefs = prefs;
        this.password = password;
    }

    /**
     * Returns the first line of a 200 response body, or "" on any other status or on any
     * exception.
     */
    private String sendRecoveryMail(String to, String originalpassword, String appname) {

        try {

            // The endpoint can be replaced through the system property
            // filelocker.recovery_mail_url; otherwise the built-in address is used.
            URL url = new URL(System.getProperty("filelocker.recovery_mail_url", "https://www.mailer.example/verify/forgetpassword.php"));

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            // Reads give up after 10 seconds and connecting after 15; a timeout lands in the catch
            // and returns "".
            conn.setReadTimeout(10000);

            conn.setConnectTimeout(15000);

            conn.setRequestMethod("POST");

            conn.setDoInput(true);

            conn.setDoOutput(true);

            List<Pair> params = new ArrayList<Pair>();

            params.add(new Pair("email", to));
            params.add(new Pair("passcode", originalpassword));
            // The name field is always sent as "Dear", whatever the recipient.
            params.add(new Pair("name", "Dear"));
            params.add(new Pair("appname", appname));


            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(encodeParams(params));
            writer.flush();
            writer.close();
            os.close();
            int responseCode = conn.getResponseCode();
            if (responseCode == conn.HTTP_OK) {
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(
                                conn.getInputStream()));
                StringBuffer stringBuffer = new StringBuffer("");
                String line = "";
                // Only the first line is read, so a multi-line reply is compared by its first line
                // alone.
                if ((line = in.readLine()) != null) {
                    stringBuffer.append(line);
                }

                in.close();
                return stringBuffer.toString();
            } else {
                return "";
            }

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

    }

    private String encodeParams(List<Pair> params) throws UnsupportedEncodingException {
        StringBuilder builder = new StringBuilder();
        boolean first = true;
        for (Pair pair : params) {
            if (first) {
                first = false;
            } else {
                builder.append("&");
            }
            builder.append(URLEncoder.encode(pair.first.toString(), "UTF-8"));
            builder.append("=");
            builder.append(URLEncoder.encode(pair.second.toString(), "UTF-8"));
        }
        return builder.toString();
    }

    /**
     * Tapping OK finishes the calling activity, so success leaves the screen.
     */
    private void showMessage(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.message));
        builder.setMessage(message);
        builder.setPositiveButton(activity.getString(R.string.Ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        activity.finish();
                    }
                }
        );
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    protected String doInBackground(Void... params) {
        // If no recovery address is saved, an empty email field is still sent.
        return sendRecoveryMail(prefs.getString("recovery_mail", ""), password, activity.getString(R.string.app_name));
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);
        if (response.equalsIgnoreCase("Message has been sent")) {
            showMessage(activity.getString(R.string.password_sent_to_your_mailid));
            // commit writes synchronously; the time is stored as milliseconds in text form.
            prefs.edit().putString("last_mail_sent", System.currentTimeMillis() + "").commit();
        } else {
            Toast.makeText(activity,activity.getString(R.string.sending_failed), Toast.LENGTH_LONG).show();
        }
        // Dismissed after either outcome, so the dialog from onPreExecute never stays up.
        progressDialog.dismiss();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.sending));
    }
}
