/*
 * Main-thread callbacks from ProcessScanner: scan start, per-entry progress, then the sorted
 * result.
 */
package kk.boost;

import java.util.ArrayList;

public interface ScanListener {

    void onScanStart();

    void onScanProgress(int progress, int max, String packageName);

    void onScanFinished(ArrayList<AppEntry> appEntries);

}
