/*
 * Serializable holder for one app's label, package name, version, note, APK source path and
 * enabled flag, set and read through plain accessors with no checks, so null is stored as given.
 */
package kk.appinfo;

import java.io.Serializable;

public class AppDetail implements Serializable {

    /**
     * Fields have package access, so other classes in kk.appinfo can read or write them without
     * going through the accessors.
     */
    String label;
    String packageName;
    String version;
    String note;
    String sourceDir;
    boolean enabled;

    public void setLabel(String label) {

        this.label = label;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public String getLabel() {

        return label;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNote() {
        return note;
    }

    public void setSourceDir(String sourceDir) {
        this.sourceDir = sourceDir;
    }

    public String getSourceDir() {
        return sourceDir;
    }

}
