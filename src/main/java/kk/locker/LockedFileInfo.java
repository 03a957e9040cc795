/*
 * Serializable holder pairing a locked file's name with its folder name; restoreData builds one
 * per backup entry, keyed by file id.
 */
package kk.locker;

import java.io.Serializable;

public class LockedFileInfo implements  Serializable{

    private String fileName;
    private String folderName;



    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }
}
