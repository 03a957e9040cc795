package valtavio.commonutils;

import java.util.Locale;

import inno.filelocker.R;

/** The placeholder icon of a file by its type: image, video, music, app package or other. */
public class ImageUtils {

    /** With ignoreCase the extension's case does not count (".JPG" is an image too). */
    public static int getIconResource(String path, boolean ignoreCase) {
        String name = ignoreCase ? path.toLowerCase(Locale.ROOT) : path;
        if (FileOps.isImageFile(name)) return R.drawable.placeholder_image;
        if (FileOps.isVideoFile(name)) return R.drawable.placeholder_video;
        if (FileOps.isAudioFile(name)) return R.drawable.placeholder_music;
        if (name.endsWith(".apk")) return R.drawable.placeholder_apk;
        return R.drawable.ic_file;
    }

    public static int getFileIcon(String path, boolean ignoreCase) {
        return getIconResource(path, ignoreCase);
    }
}
