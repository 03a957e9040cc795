package kk.filelocker.model;

import java.io.File;

import kk.appinfo.AppRecord;

/**
 * A file or folder of the file selector. It is an AppRecord, so that ListSorter sorts it: its path
 * is the record's packageName, its size the cacheSize, its date the lastUsed and its type the
 * category.
 */
public class FileItem extends AppRecord {

    private boolean file;

    public String getName() {
        return getLabel();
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
}
