package kk.filelocker.utilies;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

public class MimeTypeUtils {

    /** The mime type that the file's extension stands for; empty for a folder or an unknown one. */
    public static String getMimeType(File file) {
        if (file.isDirectory()) return "";
        String name = file.getName();
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return type == null ? "" : type;
    }
}
