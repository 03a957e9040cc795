package valtavio.commonutils;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import kk.filelock.MyApplication;

/**
 * Storage Access Framework work on the SD card, under the tree uri that the user granted
 * (storage_test_external_uri): file paths under that tree are turned into document uris.
 */
public class UriUtils {

    /** The file system path of a tree uri: the volume's root and the folder picked in it. */
    public static String getTreeUriPath(Uri treeUri) {
        String[] parts = DocumentsContract.getTreeDocumentId(treeUri).split(":", 2);
        String root = "primary".equalsIgnoreCase(parts[0])
                ? Environment.getExternalStorageDirectory().getPath() : "/storage/" + parts[0];
        return parts.length < 2 || parts[1].isEmpty() ? root : root + "/" + parts[1];
    }

    public static String getPath(Uri treeUri) {
        return getTreeUriPath(treeUri);
    }

    private static ContentResolver resolver() {
        return MyApplication.getContext().getContentResolver();
    }

    /** The document uri of a file under the granted tree. */
    private static Uri documentUri(File file) {
        Uri tree = Uri.parse(StorageAccess.getExternalUri());
        String treeId = DocumentsContract.getTreeDocumentId(tree);
        String relative = file.getPath().substring(getTreeUriPath(tree).length()).replaceFirst("^/", "");
        String documentId = relative.isEmpty() ? treeId : treeId + (treeId.endsWith(":") ? "" : "/") + relative;
        return DocumentsContract.buildDocumentUriUsingTree(tree, documentId);
    }

    public static void createDocumentDir(File dir) {
        try {
            DocumentsContract.createDocument(resolver(), documentUri(dir.getParentFile()),
                    DocumentsContract.Document.MIME_TYPE_DIR, dir.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void deleteDocumentFile(File file) {
        try {
            DocumentsContract.deleteDocument(resolver(), documentUri(file));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void copyDocumentFile(File source, File destination) throws Exception {
        Uri document = DocumentsContract.createDocument(resolver(), documentUri(destination.getParentFile()),
                "application/octet-stream", destination.getName());
        try (InputStream in = new FileInputStream(source); OutputStream out = resolver().openOutputStream(document)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        }
    }
}
