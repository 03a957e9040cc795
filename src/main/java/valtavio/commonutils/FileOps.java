/*
 * Static helpers that classify paths by extension, copy, move and delete files, format byte
 * counts, and persist a char[] pattern in the app's files directory. Copy, delete and directory
 * creation take a separate route through UriUtils when StorageAccess reports a test root and the
 * path begins with it; otherwise they use java.io. The four extension lists are static and filled
 * lazily by the first call to their check. moveFile falls back on copyFileSmart and deleteFile
 * when a rename fails.
 */
package valtavio.commonutils;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class FileOps {

    /**
     * Each list starts empty and is filled by the first call to the matching is*File method; later
     * calls reuse it.
     */
    private static ArrayList<String> videoExtensions = new ArrayList<String>();
    private static ArrayList<String> imageExtensions = new ArrayList<String>();
    private static ArrayList<String> audioExtensions = new ArrayList<String>();
    private static ArrayList<String> documentExtensions = new ArrayList<String>();

    /**
     * Streams the source through a 2048-byte buffer into the destination, overwriting it; returns
     * 0 on success and -1 after printing any exception, with both streams closed by
     * try-with-resources.
     */
    private static int copyFile(File sourceFile, File destFile) {

        byte[] buffer = new byte[2048];

        try (BufferedOutputStream facOutStr = new BufferedOutputStream(new FileOutputStream(
                    destFile));
             BufferedInputStream eventInStr = new BufferedInputStream(new FileInputStream(
                    sourceFile))) {

            while (true) {
                int readBytes = eventInStr.read(buffer, 0, buffer.length);
                if (readBytes == -1)
                    break;
                facOutStr.write(buffer, 0, readBytes);
            }

            facOutStr.flush();

            return 0;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Directories and missing paths report 0, not the size of any content.
     */
    public static long getFileSize(File file) {

        if (file.isFile()) {

            return file.length();
        }

        return 0;
    }

    public static String formatFileSize(long size, boolean onlyUpperCase) {

        String[] units;

        if (onlyUpperCase) {

            units = new String[] { "B", "KB", "MB", "GB", "TB" };
        }
        else {

            units = new String[] { "bytes", "kb", "mb", "gb", "tb" };
        }

        DecimalFormat df = new DecimalFormat("#,##0.##");

        // Zero and negative sizes return early, which also keeps Math.log10 away from non-positive
        // input.
        if (size <= 0) return "0" + units[0];

        // Counts whole 1024 steps: 1536 gives log10(1536)/log10(1024) ≈ 1.06, truncated to 1, so
        // the result is 1536/1024 formatted as "1.5KB" (or "1.5kb"); the pattern groups thousands
        // and keeps at most two decimals.
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));

        return df.format(size / Math.pow(1024, digitGroups)) + units[digitGroups];
    }

    /**
     * Writes the array with Java serialization to a file named pattern in getFilesDir(), replacing
     * any earlier one; failures are swallowed, and loadPattern reads it back.
     */
    public static void savePattern(char[] pattern, Context context) {

        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(
                    context.getFilesDir() + "/pattern"))) {

            out.writeObject(pattern);
        } catch (Exception e) {}
    }

    public static boolean isVideoFile(String filePath) {

        if (videoExtensions.size() == 0) {

            videoExtensions.add("mp4");
            videoExtensions.add("3gp");
            videoExtensions.add("flv");
            videoExtensions.add("m4v");
            videoExtensions.add("avi");
            videoExtensions.add("wmv");
            videoExtensions.add("mkv");
            videoExtensions.add("mpeg");
            videoExtensions.add("vob");
            videoExtensions.add("mov");
            videoExtensions.add("mpeg4");
            videoExtensions.add("divx");
        }

        if (TextUtils.isEmpty(filePath))
            return false;

        // Without a dot lastIndexOf gives -1, so the whole path is taken as the extension and
        // matches only if it equals a listed entry.
        String extension = filePath.substring(filePath.lastIndexOf(".") + 1, filePath.length());

        // Only this check lowercases the extension; the image, audio and document lists instead
        // hold lower- and upper-case entries and compare exactly, so mixed case such as "Jpg"
        // matches none of them.
        if (videoExtensions.contains(extension.toLowerCase()))
            return true;
        else return false;
    }

    public static boolean moveFile(String srcPath, String destPath) {

        try {

            File sourceFile = new File(srcPath);
            File destFile = new File(destPath);

            // A rename is tried first; when it fails, for example across file systems, the file is
            // copied and then the source deleted.
            if (sourceFile.renameTo(destFile)) {

                return true;
            }
            else {

                int outcome = copyFileSmart(sourceFile.getAbsolutePath(),
                        destFile.getAbsolutePath());

                // deleteFile returns nothing, so success here depends only on the copy outcome.
                if (outcome == 0)
                    deleteFile(srcPath);
                else return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the array stored by savePattern, or null when the file is absent or cannot be read
     * or cast to char[].
     */
    public static char[] loadPattern(Context context) {

        try {

            if (new File(context.getFilesDir() + "/pattern").exists()) {

                try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(
                        context.getFilesDir() + "/pattern"))) {
                    return (char[]) in.readObject();
                }
            }
        } catch (Exception e) {}

        return null;
    }

    public static void copyFileByPath(String srcPath, String dstPath) {

        try {

            File sourceFile = new File(srcPath);
            File destFile = new File(dstPath);
            if (copyFile(sourceFile, destFile) == 0)
                System.out.println("File is copied successful!");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks only at the last "/"-separated segment, so "/a/.cfg" counts as hidden but "/.dir/file"
     * does not.
     */
    public static boolean isHiddenFile(File src) {
        String fileName = src.toString();
        if (fileName.substring(fileName.lastIndexOf("/") + 1).startsWith(".")) {
            return true;
        }
        return false;
    }

    public static boolean isImageFile(String filePath) {

        if (imageExtensions.size() == 0) {

            imageExtensions.add("jpg");
            imageExtensions.add("JPG");
            imageExtensions.add("png");
            imageExtensions.add("PNG");
            imageExtensions.add("jpeg");
            imageExtensions.add("JPEG");
            imageExtensions.add("gif");
            imageExtensions.add("GIF");
        }

        if (TextUtils.isEmpty(filePath))
            return false;

        String extension = filePath.substring(filePath.lastIndexOf(".") + 1, filePath.length());

        if (imageExtensions.contains(extension))
            return true;
        else return false;
    }

    /**
     * Returns 0 when the source is not a regular file, without copying anything.
     */
    public static int copyFileSmart(String srcPath, String dstPath) {
        try {
            File sourceFile = new File(srcPath);
            File destFile = new File(dstPath);
            if (sourceFile.isFile()) {
                StorageUtils.logMessage("", "@@@@@@@ copy place reached");
                // Paths under the storage test root go through UriUtils; that call's outcome is
                // not inspected, so this branch returns 0 unless it throws.
                if (StorageAccess.hasStorageTestRoot() && dstPath.startsWith(
                        StorageAccess.getStorageTestRoot())) {
                    UriUtils.copyDocumentFile(sourceFile, destFile);
                }
                else if (copyFile(sourceFile, destFile) != 0) return -1;
            }
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * True only when the last path segment is exactly "Android".
     */
    public static boolean isAndroidDataDir(File src) {
        String fileName = src.toString();
        if (fileName.substring(fileName.lastIndexOf("/") + 1).equals("Android")) {
            return true;
        }
        return false;
    }

    public static boolean isAudioFile(String filePath) {

        if (audioExtensions.size() == 0) {

            audioExtensions.add("mp3");
            audioExtensions.add("MP3");
            audioExtensions.add("wma");
            audioExtensions.add("WMA");
            audioExtensions.add("amr");
            audioExtensions.add("AMR");
        }

        if (TextUtils.isEmpty(filePath))
            return false;

        String extension = filePath.substring(filePath.lastIndexOf(".") + 1, filePath.length());

        if (audioExtensions.contains(extension))
            return true;
        else return false;
    }

    public static void createDirectory(File file) {
        if (StorageAccess.hasStorageTestRoot() && file.toString().startsWith(
                StorageAccess.getStorageTestRoot())) {
            UriUtils.createDocumentDir(file);
        }
        else file.mkdirs();
    }

    public static boolean isDocumentFile(String filePath) {

        if (documentExtensions.size() == 0) {

            documentExtensions.add("doc");
            documentExtensions.add("DOC");
            documentExtensions.add("docx");
            documentExtensions.add("DOCX");
            documentExtensions.add("txt");
            documentExtensions.add("TXT");
            documentExtensions.add("ppt");
            documentExtensions.add("PPT");
            documentExtensions.add("pptx");
            documentExtensions.add("PPTX");
        }

        if (TextUtils.isEmpty(filePath))
            return false;

        String extension = filePath.substring(filePath.lastIndexOf(".") + 1, filePath.length());

        if (documentExtensions.contains(extension))
            return true;
        else return false;
    }

    /**
     * For paths under the test root the UriUtils deletion runs and then the java.io check below
     * runs too; the java.io delete happens only for an existing, writable regular file and its
     * result is not returned.
     */
    public static void deleteFile(String filePath) {

        File file = new File(filePath);
        if (StorageAccess.hasStorageTestRoot() && filePath.startsWith(
                StorageAccess.getStorageTestRoot())) {
            UriUtils.deleteDocumentFile(file);
        }
        if (file.exists() && file.isFile() && file.canWrite()) {

            file.delete();

        }
    }

}
