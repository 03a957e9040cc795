package valtavio.commonutils;

import java.io.File;

/** Empties a folder (the share folder of decrypted copies), sub-folders included. */
public class FolderCleaner {

    public void clean(File folder) {
        File[] children = folder.listFiles();
        if (children == null) return;
        for (File child : children) {
            if (child.isDirectory()) clean(child);
            child.delete();
        }
    }
}
