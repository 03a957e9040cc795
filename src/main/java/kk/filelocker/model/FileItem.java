package kk.filelocker.model;

import java.io.File;

import kk.appinfo.AppRecord;

/**
 * A file or folder of the file selector. It is an AppRecord, so that ListSorter sorts it: its path
 * is the record's packageName, its size the cacheSize, its date the lastUsed and its type the
 * category. A locked file's row fills it as the locker's screens read an AppRecord: its id is the
 * label, its own name the sourceDir and its folder the dataDir.
 */
public class FileItem extends AppRecord {

    private boolean file;
    private String dateString;

    /** A locked file's own name, else the label. */
    public String getName() {
        return getSourceDir() != null ? getSourceDir() : getLabel();
    }

    public void setName(String name) {
        setLabel(name);
    }

    public String getPath() {
        return getPackageName();
    }

    public void setPath(String path) {
        setPackageName(path);
        setCacheSize(new File(path).length());
    }

    public String getMimeType() {
        return getCategory();
    }

    public void setMimeType(String mimeType) {
        setCategory(mimeType);
    }

    public void setLastModified(long lastModified) {
        setLastUsed(lastModified);
    }

    public long getSize() {
        return getCacheSize();
    }

    public boolean isSelected() {
        return getSelected();
    }

    public boolean isFile() {
        return file;
    }

    public void setFile(boolean file) {
        this.file = file;
    }

    public void setIsFile(boolean file) {
        this.file = file;
    }

    public String getFileId() {
        return getLabel();
    }

    public void setFileId(String fileId) {
        setLabel(fileId);
    }

    public void setOriginalPath(String originalPath) {
        setPackageName(originalPath);
    }

    public String getFileName() {
        return getSourceDir();
    }

    public void setFileName(String fileName) {
        setSourceDir(fileName);
    }

    public String getFolderName() {
        return getDataDir();
    }

    public void setFolderName(String folderName) {
        setDataDir(folderName);
    }

    public void setFileSize(long fileSize) {
        setCacheSize(fileSize);
    }

    public void setLockedTime(long lockedTime) {
        setLastUsed(lockedTime);
    }

    public void setDateString(String dateString) {
        this.dateString = dateString;
    }

    public void setExtraInfo(String extraInfo) {
        setVersion(extraInfo);
    }
}
