package kk.filelocker.commonui;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import kk.appinfo.AppDetail;
import valtavio.commonutils.NotificationLoader;

/**
 * Loads the suggestion list (from the web service, or the last saved one when offline) into the
 * about or suggestion screen's list; with none, the empty image shows, and with nothing saved
 * offline also the no-connection text.
 */
class LoadNotificationsTask extends AsyncTask<Void, Void, ArrayList<AppDetail>> {

    private final Activity activity;
    private final ListView list;
    private final ImageView noFilesImage;
    private final TextView noInternetText;

    LoadNotificationsTask(InfoActivity activity) {
        this(activity, activity.notificationList, activity.noFilesImage, activity.noInternetText);
    }

    LoadNotificationsTask(NotificationActivity activity) {
        this(activity, activity.otherNotifyList, activity.noFilesImage, activity.noInternetText);
    }

    LoadNotificationsTask(Activity activity, ListView list, ImageView noFilesImage, TextView noInternetText) {
        this.activity = activity;
        this.list = list;
        this.noFilesImage = noFilesImage;
        this.noInternetText = noInternetText;
    }

    @Override
    protected ArrayList<AppDetail> doInBackground(Void... params) {
        return NotificationLoader.loadNotifications(activity);
    }

    @Override
    protected void onPostExecute(ArrayList<AppDetail> apps) {
        noInternetText.setVisibility(apps == null ? View.VISIBLE : View.GONE);
        noFilesImage.setVisibility(apps == null || apps.isEmpty() ? View.VISIBLE : View.GONE);
        list.setAdapter(new NotificationAdapter(activity, apps == null ? new ArrayList<AppDetail>() : apps));
    }
}
