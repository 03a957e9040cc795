package kk.filelocker.activities;

/** The kind of locked files the home screen shows (drawer entries 1 to 6). */
public enum FileFilter {
    ALL_FILES, PHOTOS, VIDEOS, AUDIOS, DOCUMENTS, OTHERS
}
