/*
 * Serializable record of one listed app: label, category, version, icon and directory paths,
 * selection and system flags, cache size, last-use time and process id. Its identity in hash-based
 * collections comes from the package name, falling back to the data directory when the package
 * name is null.
 */
package kk.appinfo;

import java.io.Serializable;

public class AppRecord implements Serializable {
    private String label;
    private String packageName;
    private String category;
    private String version;
    private String iconPath;
    private String dataDir;
    private String sourceDir;
    private boolean selected;
    private boolean system;
    private long cacheSize;
    private long lastUsed;
    /**
     * -1 stands for no process id set, and it stays so until setPid is called.
     */
    private int pid = -1;

    public String getLabel() {
        return label;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setCacheSize(long cacheSize) {
        this.cacheSize = cacheSize;
    }

    public void setLabel(String label) {

        this.label = label;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setLastUsed(long lastUsed) {
        this.lastUsed = lastUsed;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setSystem(boolean system) {
        this.system = system;
    }

    public String getSourceDir() {
        return sourceDir;
    }

    public void setSourceDir(String sourceDir) {
        this.sourceDir = sourceDir;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getDataDir() {
        return dataDir;
    }

    public void setDataDir(String dataDir) {
        this.dataDir = dataDir;
    }

    /**
     * Two records are equal when their package names match. When this record's package name is
     * null, the other must also have none and the data directories must match, where two null
     * directories count as equal. Example: both with a null package and dataDir "/data/x" gives
     * true, while this "a.b" against another with a null package gives false.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        else if (!(obj instanceof AppRecord))
            return false;
        else
            return packageName == null ? ((AppRecord) obj).packageName == null
                    && java.util.Objects.equals(dataDir, ((AppRecord) obj).dataDir)
                    : packageName.equals(((AppRecord) obj).packageName);
    }

    /**
     * Mirrors equals so that equal records hash alike: the package name hash when present, else
     * the data directory hash, which is 0 for null.
     */
    @Override
    public int hashCode() {
        return packageName == null ? java.util.Objects.hashCode(dataDir) : packageName.hashCode();
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String mCategory) {
        this.category = mCategory;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean getSelected() {
        return selected;
    }

    public boolean getSystem() {
        return system;
    }

    public long getCacheSize() {
        return cacheSize;
    }

    public long getLastUsed() {
        return lastUsed;
    }

    public int getPid() {
        return pid;
    }
}
