/*
 * Sorts a list of AppRecord in place by one of six numbered orders. sortBy dispatches the code to
 * a helper that runs Collections.sort with one of three comparators, wrapped in
 * Collections.reverseOrder for the descending variants. Name order compares package names, date
 * order compares the last-used time and size order compares the cache size.
 */
package valtavio.commonutils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import kk.appinfo.AppRecord;

public class ListSorter
{
    private static void sortByName(ArrayList<AppRecord> list)
    {
        Collections.sort(list, new NameComparator());
    }
    
    public static void sortBy(ArrayList<AppRecord> list, int sortby)
    {
        // Codes 1-6 stand for name, date and size, each ascending and then descending; any other
        // value leaves the list untouched.
        switch(sortby)
        {
            case 1:
                sortByName(list);
                break;
            case 2:
                sortByNameDescending(list);
                break;
            case 3:
                sortByDate(list);
                break;
            case 4:
                sortByDateDescending(list);
                break;
            case 5:
                sortBySize(list);
                break;
            case 6:
                sortBySizeDescending(list);
                break;
        }
    }
    
    private static void sortByNameDescending(ArrayList<AppRecord> list)
    {
        // Collections.sort is stable, so records with equal names keep their prior relative order
        // even when the comparator is reversed.
        Collections.sort(list, Collections.reverseOrder(new NameComparator()));
    }
    
    private static void sortByDate(ArrayList<AppRecord> list)
    {
        Collections.sort(list, new DateComparator());
    }
    
    private static void sortByDateDescending(ArrayList<AppRecord> list)
    {
        Collections.sort(list, Collections.reverseOrder(new DateComparator()));
    }
    
    private static void sortBySize(ArrayList<AppRecord> list)
    {
        Collections.sort(list, new SizeComparator());
    }
    
    private static void sortBySizeDescending(ArrayList<AppRecord> list)
    {
        Collections.sort(list, Collections.reverseOrder(new SizeComparator()));
    }
    
    private static class NameComparator implements Comparator
    {
        public int compareNames(AppRecord record1, AppRecord record2)
        {
            
            // String.compareTo makes the order case-sensitive, so "Zed" sorts before "apple"; a
            // null package name throws.
            return record1.getPackageName().compareTo(record2.getPackageName());
        }
        
        @Override
        public int compare(Object obj1, Object obj2)
        {
         // The raw Comparator casts each argument, so only AppRecord elements can be sorted;
         // anything else throws ClassCastException.
         return compareNames(((AppRecord)obj1), ((AppRecord)obj2));
        }
    }
    
    private static class DateComparator implements Comparator
    {
        public int compareDates(AppRecord record1, AppRecord record2)
        {
          
           long time1 = record1.getLastUsed();
           long time2 = record2.getLastUsed();
           // Explicit comparison keeps the sign right for any two longs, whereas casting their
           // difference to int could wrap.
           if(time1 < time2){
             return -1;
           }
           else if(time1 > time2){
             return 1;
           }
           return 0;
        }
        
        @Override
        public int compare(Object obj1, Object obj2)
        {
         return compareDates(((AppRecord)obj1), ((AppRecord)obj2));
        }
    }
    
    private static class SizeComparator implements Comparator
    {
        public int compareSizes(AppRecord record1, AppRecord record2)
        {
          
           long size1 = record1.getCacheSize();
           long size2 = record2.getCacheSize();
           // Same three-way comparison as the date order: sizes 10 and 20 give -1, and 20 and 20
           // give 0.
           if(size1 < size2){
             return -1;
           }
           else if(size1 > size2){
             return 1;
           }
           return 0;
        }
        
        @Override
        public int compare(Object obj1, Object obj2)
        {
         return compareSizes(((AppRecord)obj1), ((AppRecord)obj2));
        }
    }

}
