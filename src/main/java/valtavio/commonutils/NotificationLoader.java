/*
 * Loads a list of suggested-app entries, from a server when the network is up and otherwise from a
 * copy cached in the app's files directory. fetchNotifications POSTs form-encoded parameters built
 * by buildQueryString and parses the JSON reply into AppDetail objects. saveNotifications then
 * serializes that list to notification_data, and readCachedNotifications deserializes the same
 * file. On failure the two paths differ: fetching yields a possibly empty list, while reading the
 * cache yields null.
 */
package valtavio.commonutils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.util.Pair;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import kk.appinfo.AppDetail;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationLoader
{
    /**
     * Joins pairs as URL-encoded key=value separated by &, so (Method, Suggestion) and (AppName,
     * applications) give "Method=Suggestion&AppName=applications"; an empty list gives an empty
     * string, and spaces become +.
     */
    private static String buildQueryString(List<Pair> params) throws UnsupportedEncodingException
    {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (Pair pair : params)
        {
            if (first)
                first = false;
            else
                result.append("&");


            result.append(URLEncoder.encode(pair.first.toString(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(pair.second.toString(), "UTF-8"));

        }

        return result.toString();
    }
    public static ArrayList<AppDetail> loadNotifications(Activity activity)
    {
        if(StorageUtils.isNetworkAvailable((Context) activity))
        {
            return fetchNotifications(activity);
        }
        else
        {
            return readCachedNotifications(activity);
        }
    }

    private static void saveNotifications(ArrayList<AppDetail> appDetails, Activity activity)
    {
        try
        {
            ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(activity.getFilesDir() + "/notification_data"));
            // ObjectOutputStream needs AppDetail and its fields to be Serializable; any failure
            // here, that one included, is swallowed and the cache is simply not written.
            oos.writeObject(appDetails);
            oos.close();
        }
        catch(Exception e)
        {

        }
    }

    private static ArrayList<AppDetail> fetchNotifications(Activity activity)
    {
        ArrayList<AppDetail> appDetailsList = new ArrayList<AppDetail>();
        try
        {
            URL url = new URL(System.getProperty("filelocker.suggestion_url", "http://api.example/mobileAPI/index.php"));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Reads give up after 10 seconds and connecting after 15; either timeout surfaces as
            // an exception handled by the catch below.
            conn.setReadTimeout(10000 /*milliseconds*/);
            conn.setConnectTimeout(15000 /*milliseconds*/);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);

            List<Pair> params = new ArrayList<Pair>();
            params.add(new Pair("Method", "Suggestion"));
            params.add(new Pair("AppName", "applications"));


            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(buildQueryString(params));
            writer.flush();
            writer.close();
            os.close();

            String line, response;
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuffer stringBuffer = new StringBuffer("");
                while ((line = in.readLine()) != null) {
                    stringBuffer.append(line);
                }
                in.close();

                response = stringBuffer.toString();
            }
            else
                response = "";



            // A non-200 reply leaves the body empty, which makes this parse throw, so control goes
            // to the catch and the cached copy is left as it was.
            JSONObject output = new JSONObject(response).getJSONObject("output");
            JSONObject result = output.getJSONObject("Result");
            String status = result.getString("status");

            StorageUtils.logMessage("TAG", "@@@@@@@@@ output :: " + response);
            // Any status other than success skips the loop, yet the empty list is still saved and
            // replaces the previous cache.
            if(status.equals("success"))
            {
                JSONArray appsArray = output.getJSONArray("Suggestion");
                int length = appsArray.length();
                for(int i = 0 ; i < length ; i++)
                {
                    JSONObject appObj = appsArray.getJSONObject(i);
                    AppDetail app = new AppDetail();
                    // Reply fields map onto AppDetail as Title to label, Description to package
                    // name, Link to source dir and ImgPath to version; a Notification value of "0"
                    // disables the entry and any other value enables it.
                    app.setLabel(appObj.getString("Title"));
                    app.setPackageName(appObj.getString("Description"));
                    app.setSourceDir(appObj.getString("Link"));
                    app.setVersion(appObj.getString("ImgPath"));
                    app.setEnabled(!appObj.getString("Notification").equals("0"));
                    appDetailsList.add(app);
                }
            }

            saveNotifications(appDetailsList, activity);

        }
        catch (Exception e)
        {
            // If a failure happens partway through the array, the entries added so far are
            // returned but not saved.
            Log.i("Error", e.toString());
        }

        return appDetailsList;
    }

    private static ArrayList<AppDetail> readCachedNotifications(Activity activity)
    {
        try
        {
            File cachedNotifications = new File(activity.getFilesDir() + "/notification_data");
            // A missing file and any read or deserialization error both give null, so callers of
            // loadNotifications must expect null when offline.
            if(cachedNotifications.exists()) {

			try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(activity.getFilesDir() + "/notification_data"))) {
				// Only the ArrayList part of this cast is checked; the element type is not.
				return (ArrayList<AppDetail>) ois.readObject();
			}
            }
            else
                return null;
        }
        catch (Exception e)
        {
            return null;
        }
    }
}
