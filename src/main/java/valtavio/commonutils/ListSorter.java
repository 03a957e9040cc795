package valtavio.commonutils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import kk.appinfo.AppRecord;

public class ListSorter
{
    private static void sortByLevel(ArrayList<AppRecord> list)
    {
        Collections.sort(list, new LevelComparator());
    }
    
    public static void sortBy(ArrayList<AppRecord> list, int sortby)
    {
        switch(sortby)
        {
            case 1:
                sortByLevel(list);
                break;
            case 2:
                sortByLevelDescending(list);
                break;
            case 3:
                sortByAttempts(list);
                break;
            case 4:
                sortByAttemptsDescending(list);
                break;
            case 5:
                sortByAvailability(list);
                break;
            case 6:
                sortByAvailabilityDescending(list);
                break;
        }
    }
    
    private static void sortByLevelDescending(ArrayList<AppRecord> list)
    {
        Collections.sort(list, Collections.reverseOrder(new LevelComparator()));
    }
    
    private static void sortByAttempts(ArrayList<AppRecord> list)
    {
        Collections.sort(list, new AttemptsComparator());
    }
    
    private static void sortByAttemptsDescending(ArrayList<AppRecord> list)
    {
        Collections.sort(list, Collections.reverseOrder(new AttemptsComparator()));
    }
    
    private static void sortByAvailability(ArrayList<AppRecord> list)
    {
        Collections.sort(list, new AvailabilityComparator());
    }
    
    private static void sortByAvailabilityDescending(ArrayList<AppRecord> list)
    {
        Collections.sort(list, Collections.reverseOrder(new AvailabilityComparator()));
    }
    
    private static class LevelComparator implements Comparator
    {
        public int compareLevels(AppRecord record1, AppRecord record2)
        {
            
            return ((AppRecord)record1).getPackageName().compareTo(((AppRecord)record2).getPackageName());
        }
        
        @Override
        public int compare(Object obj1, Object obj2)
        {
         return compareLevels(((AppRecord)obj1), ((AppRecord)obj2));
        }
    }
    
    private static class AttemptsComparator implements Comparator
    {
        public int compareAttempts(AppRecord record1, AppRecord record2)
        {
          
           long time1 = record1.getLastUsed();
           long time2 = record2.getLastUsed();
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
         return compareAttempts(((AppRecord)obj1), ((AppRecord)obj2));
        }
    }
    
    private static class AvailabilityComparator implements Comparator
    {
        public int compareAvailability(AppRecord record1, AppRecord record2)
        {
          
           long time1 = record1.getCacheSize();
           long time2 = record2.getCacheSize();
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
         return compareAvailability(((AppRecord)obj1), ((AppRecord)obj2));
        }
    }

}
