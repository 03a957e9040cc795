/*
 * Checks AppRecord equality and hashing by counting how many distinct records a HashSet keeps.
 */
package kk.appinfo;

import static org.junit.Assert.assertEquals;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class AppRecordTest {

    private static AppRecord record(String packageName, String dataDir) {
        AppRecord record = new AppRecord();
        record.setPackageName(packageName);
        record.setDataDir(dataDir);
        return record;
    }

    @Test
    public void equalRecordsCountOnceInASet() {
        Set<AppRecord> records = new HashSet<>();
        records.add(record("/sdcard/DCIM/a.jpg", "Trip"));
        records.add(record("/sdcard/DCIM/a.jpg", "Work"));
        records.add(record(null, "Trip"));
        records.add(record(null, "Trip"));
        records.add(record(null, "Work"));
        // The count of 3 means the two records that share a non-null package collapse into one,
        // the two null-package Trip records into another, and the null-package Work record stays
        // separate.
        assertEquals(3, records.size());
    }
}
