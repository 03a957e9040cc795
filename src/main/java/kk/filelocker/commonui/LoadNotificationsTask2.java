package kk.filelocker.commonui;

/** Loads the suggestion list into the suggestion screen's list. */
class LoadNotificationsTask2 extends LoadNotificationsTask {

    LoadNotificationsTask2(NotificationActivity activity) {
        super(activity, activity.otherNotifyList, activity.noFilesImage, activity.noInternetText);
    }
}
