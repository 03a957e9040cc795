/*
 * Callback that receives each foreground package name the monitor reports.
 */
package kk.applock.services;

public interface ForegroundAppListener {
    void onForegroundAppChanged(String packageName);
}
