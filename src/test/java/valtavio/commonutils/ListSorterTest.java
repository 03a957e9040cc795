/*
 * Checks ListSorter.sortBy on lists of AppRecord, where an order code from 1 to 6 picks a key and
 * a direction and any other code leaves the list alone; the order helper joins package names so a
 * result reads as a string such as abc.
 */
package valtavio.commonutils;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import kk.appinfo.AppRecord;

import org.junit.Test;

public class ListSorterTest {

    private static AppRecord record(String path, long date, long size) {
        AppRecord record = new AppRecord();
        record.setPackageName(path);
        record.setLastUsed(date);
        record.setCacheSize(size);
        return record;
    }

    private static String order(ArrayList<AppRecord> list) {
        StringBuilder names = new StringBuilder();
        for (AppRecord record : list) {
            names.append(record.getPackageName());
        }
        return names.toString();
    }

    @Test
    public void sortsByPathDateAndSizeBothWays() {
        AppRecord a = record("a", 30, 200);
        AppRecord b = record("b", 10, 300);
        AppRecord c = record("c", 20, 100);
        // With names a, b, c, dates 30, 10, 20 and sizes 200, 300, 100, orders 1 and 2 sort by
        // name up and down, 3 and 4 by date (bca, acb), and 5 and 6 by size (cab, bac).
        String[] expected = {"abc", "cba", "bca", "acb", "cab", "bac"};
        for (int order = 1; order <= 6; order++) {
            // A fresh b, c, a list each round, so every order starts from the same input and not
            // from the previous result.
            ArrayList<AppRecord> list = new ArrayList<>(Arrays.asList(b, c, a));
            ListSorter.sortBy(list, order);
            assertEquals("order " + order, expected[order - 1], order(list));
        }
    }

    @Test
    public void unknownOrderLeavesTheList() {
        ArrayList<AppRecord> list = new ArrayList<>(Arrays.asList(record("b", 1, 1), record("a", 2, 2)));
        // 7 is past the six known orders, so the list must keep its b, a order.
        ListSorter.sortBy(list, 7);
        assertEquals("ba", order(list));
    }
}
