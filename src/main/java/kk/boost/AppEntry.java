/*
 * Serializable entry for one scanned app: label, package name, size value, selection flag and
 * process id.
 */
package kk.boost;

import java.io.Serializable;

public class AppEntry implements Serializable {

    private String label;
    private String packageName;

    /**
     * ProcessScanner fills this with the APK length on one path and leaves it 0 on the others. It
     * is the sort key, largest first.
     */
    private long memory;
    private boolean selected;
    private int pid;

    public String getLabel() {
        return label;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setMemory(long memory) {
        this.memory = memory;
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

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public long getMemory() {
        return memory;
    }
}
