package kk.filelocker.commonui;

import android.content.Context;

import java.util.ArrayList;

import kk.appinfo.AppDetail;

/** The suggestion screen's list of suggested apps. */
class NotificationAdapter2 extends NotificationAdapter {

    NotificationAdapter2(Context context, ArrayList<AppDetail> apps) {
        super(context, apps);
    }
}
