/*
 * Collects diagnostic output in two ways: log writes straight to the Android error log, while
 * logMessage and logException print to standard error and also append to a shared in-memory
 * buffer. logMessage filters by a bitmask of debug areas, and the buffer can be read or cleared at
 * any time.
 */
package com.allemex.util;

import android.util.Log;

import java.util.Hashtable;

public class Logger {

    /** debug log for all communication messages */
    public static final int DEBUG_COMMUNICATION = (1 << 0);

    /** debug log for GPS messages */
    public static final int DEBUG_GPS = (1 << 1);

    /** debug log for GUI messages */
    public static final int DEBUG_GUI = (1 << 2);

    /** debug log for maps and routes messages */
    public static final int DEBUG_MAPS = (1 << 3);

    /** other logs  */
    public static final int DEBUG_OTHER = (1 << 4);

    /** route logs  */
    public static final int DEBUG_ROUTE = (1 << 5);

    /**
     * 0xFFFF sets the low sixteen bits, so every area flag from 1 << 0 to 1 << 5 passes the
     * filter.
     */
    public static int m_debugLevel = 0xFFFF; // accept all areas

    public static StringBuffer m_logs = new StringBuffer();

    public static Hashtable<Integer,String> m_debugAreas = new Hashtable<Integer,String>();

    static {
	// fill the debug areas hashtable
	m_debugAreas.put(new Integer(DEBUG_COMMUNICATION),"COMMUNICATION");
	m_debugAreas.put(new Integer(DEBUG_GPS),"GPS");
	m_debugAreas.put(new Integer(DEBUG_GUI),"GUI");
	m_debugAreas.put(new Integer(DEBUG_MAPS),"MAPS");
	m_debugAreas.put(new Integer(DEBUG_OTHER),"OTHER");
    }

    public static final String TAG_ANONYMOUS="PlayerCoreLib Anonymous"; 

    public static final void log(String msg)
    {	    
    	Log.e(TAG_ANONYMOUS,msg);			
    }

    public static void logException(Exception ex)
    {
    	logException("Got exception: ",ex);
    }

    public static void logException(String message, Exception ex)
    {
	    System.err.println(message + ex.getMessage());
	    addMessage(message + ex.getMessage());
    }

    private static void addMessage(String message) 
    {
	m_logs.append(message + "\n");
	// Once the buffer passes 40000 characters the oldest 10000 are dropped, so 40050 shrinks to
	// 30050. A single message longer than 10000 characters can still leave it above the limit.
	if (m_logs.length() > 40000)
	    {
			m_logs.delete(0,10000);
	    }
    }

    public static void logMessage(int level, String message)
    {
	// A message passes when any of its area bits is enabled, and a level of 0 is never logged.
	if((m_debugLevel & level) > 0) 
	    {
			System.err.println(message);
			addMessage(message);
	    }
    }

    public static String getLogs() {
    	return m_logs.toString();
    }

    public static void clearLogs() {
		m_logs.setLength(0);
    }
    
    public static void setDebugLevel(int level) {
    	m_debugLevel = level;
    }

    public static int getDebugLevel() {
    	return m_debugLevel;
    }
}
