package valtavio.commonutils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

public class FileOpener
{


    /**
     *
     * @param url file path
     * @return int category 1 is image, 2 is movie
     * 3 is audio 4 is text 5 is pdf 6 is apk 7 is html 8 is zip 9 is rar
     */
    public static int getFileCategory(String url)
    {
        // Suffixes are matched without a dot and only in all-lower or all-upper case, so
        // "photo.Jpg" misses here and falls through to the text default, while a name ending in
        // "xjpg" with no dot still counts as an image.
        if(url.endsWith("jpg") || url.endsWith("JPG") || url.endsWith("JPEG") || url.endsWith("jpeg") || url.endsWith("png") || url.endsWith("PNG") || url.endsWith("gif") || url.endsWith("GIF") || url.endsWith("bmp") || url.endsWith("BMP"))
        {
            return 1;
        }
        if(url.endsWith("mp4") || url.endsWith("MP4") || url.endsWith("3gp") || url.endsWith("3GP") || url.endsWith("3gpp") || url.endsWith("3GPP") || url.endsWith("avi") || url.endsWith("AVI") || url.endsWith("flv") || url.endsWith("FLV") || url.endsWith("ogg") || url.endsWith("OGG") || url.endsWith("webm") || url.endsWith("WEBM") || url.endsWith("m4v") || url.endsWith("M4V"))
        {
            return 2;
        }
        if(url.endsWith("mp3") || url.endsWith("MP3"))
        {
            return 3;
        }
        // Tested before the html check below, so "page.xhtml" returns 4 rather than 7 even though
        // it also ends with "html".
        if(url.endsWith("xhtml") || url.endsWith("XHTML") || url.endsWith("xml") || url.endsWith("XML") || url.endsWith("txt") || url.endsWith("TXT") || url.endsWith("json"))
        {
            return 4;
        }
        if(url.endsWith("JSON"))
        {
            return 4;
        }
        if(url.endsWith("pdf") || url.endsWith("PDF"))
        {
            return 5;
        }
        if(url.endsWith("apk") || url.endsWith("APK"))
        {
            return 6;
        }
        if(url.endsWith("html") || url.endsWith("HTML")|| url.endsWith("htm") || url.endsWith("HTM"))
        {
            return 7;
        }
        if(url.endsWith("zip") || url.endsWith("ZIP"))
        {
            return 8;
        }
        if(url.endsWith("rar") || url.endsWith("RAR"))
        {
            return 9;
        }
        return 4;
    }


    /** Starts the viewer the intent asks for; with none installed, says which kind is missing. */
    private static void startViewer(Activity activity, Intent intent, String viewer)
    {
        try
        {
            // Only ActivityNotFoundException is caught; any other failure from startActivity
            // reaches the caller.
            activity.startActivity(intent);
        }
        catch(ActivityNotFoundException e)
        {
            // The viewer name is spliced into the message, e.g. "Sorry, couldn't find a pdf
            // viewer".
            Toast.makeText(activity,"Sorry, couldn't find a " + viewer,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     *
     * @param filepath file path
     * @return "image", "zip" or "rar" for files the caller opens itself,
     * otherwise an empty string after trying to open the file in a viewer
     */
    public static String openFile(Activity activity, String filepath)
    {
        // Categories 1, 8 and 9 return early without touching the intent; the rest fall through to
        // the empty-string return whether or not a viewer started.
        int type = getFileCategory(filepath);
        Intent intent = new Intent();
        switch (type)
        {
            case 1:
                return "image";
            case 2:
                intent.setAction(android.content.Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse("file://" + filepath),"video/*");
                startViewer(activity, intent, "video player");
                break;
            case 3:
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse("file://" + filepath), "audio/*");
                startViewer(activity, intent, "music player");
                break;
            case 4:
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse("file://" + filepath), "text/*");
                startViewer(activity, intent, "text viewer");
                break;
            case 5:
                intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse("file://" + filepath), "application/pdf");

                startViewer(activity, intent, "pdf viewer");
                break;
            case 6:
                intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse("file://" + filepath), "application/vnd.android.package-archive");

                startViewer(activity, intent, "package installer");
                break;
            case 7:
                intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse("file://" + filepath), "text/html");

                startViewer(activity, intent, "HTML viewer");
                break;
            case 8:
                return "zip";
            case 9:
                return "rar";
        }
        return "";
    }
}
