/*
 * Tracks failed password entries and escalates a timed lockout through four levels. A caller
 * counts each failure with recordAttempt and asks escalate whether entry may continue. While
 * locked, it uses canAttempt and getLockoutText, which pick the lockout length from previousLevel
 * and time it from lastUpdated. State persists across runs as a JSON string written through an
 * ObjectOutputStream to the PasswordAttempts file, and save and load use the same keys.
 */
package valtavio.commonutils;

import android.app.Activity;

import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONObject;

public class PasswordAttempts implements Serializable
{
    /**
     * Failures since the last escalation; escalate resets this to 0 each time it raises the level.
     */
    private int attempts;
    
    /**
     * Count across all levels; only reset clears it.
     */
    private int totalAttempts; 
    private PasswordAttempts.AttemptLevel level;
    private PasswordAttempts.AttemptLevel previousLevel;

	/**
	 * Epoch milliseconds of the last escalation; 0 means no lockout has started.
	 */
	private long lastUpdated;

    public enum AttemptLevel
    {
        NORMAL,
        MEDIUM,
        HIGH,
        VERY_HIGH
    }

    public PasswordAttempts()
    {
        // A new object starts at NORMAL with zero counts and no lockout.
        reset();
    }
    
    public int getAttempts()
    {
      return attempts;
    }

    /**
     * Returns a new object rather than filling this one, and falls back to a fresh NORMAL state
     * when the file is missing or unreadable, or holds a bad key or level name.
     */
    public PasswordAttempts load(Activity a){
    	try {
	        if(new File(a.getFilesDir() + "/PasswordAttempts").exists())
	        {
	             String res;
	             try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(a.getFilesDir() + "/PasswordAttempts"))) {
	                 res = (String) ois.readObject();
	             }
	             JSONObject jobj =  new JSONObject(res);
	             PasswordAttempts obj =  new PasswordAttempts();
	             // The key spelling noOfAttemps must stay identical to the one save writes, or
	             // every load falls back to defaults.
	             obj.setAttempts(jobj.getInt("noOfAttemps"));
	             obj.setLastUpdated(jobj.getLong("lastUpdated"));
	              obj.setLevel(PasswordAttempts.AttemptLevel.valueOf(jobj.getString("level")));
	              obj.setPreviousLevel(PasswordAttempts.AttemptLevel.valueOf(jobj.getString("previous_level")));
	              obj.setTotalAttempts(jobj.getInt("totalNoOfAttempts"));
	              
	              return obj;
	        } 
	         
	        return new PasswordAttempts();    
	        
        }catch (Exception e) {
        	e.printStackTrace();
        	 return new PasswordAttempts();
        }
    }
    

    public void setAttempts(int attempts)
    {
      this.attempts = attempts;
    }

    public void setLastUpdated(long lastUpdated)
    {
      this.lastUpdated = lastUpdated;
    }
    
    public void setLevel(PasswordAttempts.AttemptLevel level)
    {
      this.level = level;
    }

    /**
     * Writes the given object, not this one; a null level or previous level throws inside the try,
     * and then nothing is written.
     */
    public void save(PasswordAttempts pa,Activity a)
    {
        try
        {
        	JSONObject jobj = new JSONObject(); 
              jobj.put("noOfAttemps", pa.getAttempts()); 
              
              jobj.put("level", pa.getLevel().name()); 
              jobj.put("previous_level", pa.getPreviousLevel().name()); 
              jobj.put("lastUpdated", pa.getLastUpdated()); 
              jobj.put("totalNoOfAttempts", pa.getTotalAttempts());
            try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(a.getFilesDir() + "/PasswordAttempts"))) {
                oos.writeObject(jobj.toString() );
            }
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
    }
    
    public String formatDuration(long time) {
        // Splits milliseconds into minutes and seconds and drops hours: 20000 gives "20", while
        // 120000 gives min 2 and sec 0, printed as " 2:00" with a leading space from %2d.
        int sec = (int) (time / 1000) % 60;
        int min = (int) ((time/1000/60) % 60);
        if(min > 0)
        {
            return String.format("%2d:%02d", min, sec);
        }
        else
        {
            return String.format("%02d", sec);
        }
    }
    
    public PasswordAttempts.AttemptLevel getLevel()
    {
        return level;
    }
    
    public void setTotalAttempts(int totalAttempts){
    	this.totalAttempts = totalAttempts;
    }
    
    public void setPreviousLevel(PasswordAttempts.AttemptLevel level){
    	this.previousLevel = level;
    }
    
    public PasswordAttempts.AttemptLevel getPreviousLevel(){
    	return this.previousLevel;
    }
    
    public long getLastUpdated(){
    	return this.lastUpdated;
    }
    
    public int getTotalAttempts(){
    	return this.totalAttempts;
    }

    public void recordAttempt()
    {
        // Both counters rise together, but escalate clears only attempts.
        attempts = attempts + 1;
        totalAttempts = totalAttempts + 1;
    }
    
    public void reset()
    {
        attempts = 0;
        totalAttempts = 0;
        level = PasswordAttempts.AttemptLevel.NORMAL;
        previousLevel = PasswordAttempts.AttemptLevel.NORMAL;
        lastUpdated = 0;
    }
    
    public String getLockoutText()
    {
        // The lockout shown depends on the level being left: escalating from NORMAL to MEDIUM
        // records previousLevel NORMAL, so the text reads "20".
        long millis = 0;
        if(this.getPreviousLevel() == PasswordAttempts.AttemptLevel.NORMAL)
        {
          millis = 20000; // 20 seconds in milli
        }
        else if(this.getPreviousLevel() == PasswordAttempts.AttemptLevel.MEDIUM)
        {
          millis = 40000; // 40 seconds in milli
        }
        else if(this.getPreviousLevel() == PasswordAttempts.AttemptLevel.HIGH)
        {
          millis = 60000; // 1 minute in milli
        }
        else if(this.getPreviousLevel() == PasswordAttempts.AttemptLevel.VERY_HIGH)
        {
          millis = 120000; // 2 minutes in milli
        }
        else{
        	return "";
        }
        return formatDuration(millis);
    }
    
    public void logState(){
      Logger.i( "noOfAttemps :: "+ attempts + "\nlevel :: " + level + "\nlastUpdated :: " + lastUpdated);
    }

    public boolean canAttempt()
    {
        long millis = System.currentTimeMillis();
        // Before any escalation, or after reset, lastUpdated is 0 and entry is always allowed.
        if(this.getLastUpdated() == 0){
          return true;
        }
        // Each duration matches getLockoutText; for example, after an escalation from HIGH at time
        // T, entry is refused until T + 60000.
        if(this.getPreviousLevel() == PasswordAttempts.AttemptLevel.NORMAL && millis - this.getLastUpdated() < 20000)
        {
          return false;
        }
        else if(this.getPreviousLevel() == PasswordAttempts.AttemptLevel.MEDIUM && millis - this.getLastUpdated() < 40000)
        {
          return false;
        }
        else if(this.getPreviousLevel() == PasswordAttempts.AttemptLevel.HIGH && millis - this.getLastUpdated() < 60000)
        {
          return false;
        }
        else if(this.getPreviousLevel() == PasswordAttempts.AttemptLevel.VERY_HIGH && millis - this.getLastUpdated() < 120000)
        {
          return false;
        }
        return true;
    }

    /**
     * Returns true while the current level's threshold is not yet reached, and false when this
     * call raised the level, stamped lastUpdated and cleared attempts.
     */
    public boolean escalate()
    {

        switch(level)
        {
            case NORMAL:
                // Five failures are allowed at NORMAL; every later level allows three.
                if(attempts >= 5)
                {
                    previousLevel = PasswordAttempts.AttemptLevel.NORMAL;
                	level = PasswordAttempts.AttemptLevel.MEDIUM;
                	lastUpdated = System.currentTimeMillis();
                    attempts = 0;
                }
                else{
                    return true;
                }
                break;
            case MEDIUM:
            	 if(attempts >= 3)
                 {
            		 previousLevel = PasswordAttempts.AttemptLevel.MEDIUM;
                     level = PasswordAttempts.AttemptLevel.HIGH;
                     lastUpdated =System.currentTimeMillis();
                     attempts = 0;
                 }
                else{
                    return true;
                }
                break;
            case HIGH:
            	if(attempts >= 3)
                {
            		previousLevel = PasswordAttempts.AttemptLevel.HIGH;
                    level = PasswordAttempts.AttemptLevel.VERY_HIGH;
                    lastUpdated =System.currentTimeMillis();
                    attempts = 0;
                }
               
                else{
                    return true;
                }
                break;
            case VERY_HIGH:
            	// VERY_HIGH is the ceiling: the level stays put, but each further three failures
            	// restart a two-minute lockout.
            	if(attempts >= 3)
                {
            		previousLevel = PasswordAttempts.AttemptLevel.VERY_HIGH;
                    level = PasswordAttempts.AttemptLevel.VERY_HIGH;
                    lastUpdated =System.currentTimeMillis();
                    attempts = 0;
                }
                else
                {
                    return true;
                }
                break;
            default:
            	return true;
        }
        return false;
    }
}
