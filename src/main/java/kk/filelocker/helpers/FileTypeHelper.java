package kk.filelocker.helpers;

import android.content.Context;

import valtavio.commonutils.FileOps;

/** The kind of a locked file, by its name: "image", "video", "audio", "document" or "other". */
public class FileTypeHelper {

    public static String getFileType(Context context, String name, String mimeType) {
        if (FileOps.isImageFile(name)) return "image";
        if (FileOps.isVideoFile(name)) return "video";
        if (FileOps.isAudioFile(name)) return "audio";
        if (FileOps.isDocumentFile(name)) return "document";
        return "other";
    }
}
