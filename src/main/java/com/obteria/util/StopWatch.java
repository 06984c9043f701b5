/*
 * Measures wall-clock time from construction until silentStop or stop; before a stop,
 * elapsedMillis measures up to the current moment. Elapsed reports go to the Logger at debug level
 * when one is given, otherwise to standard out.
 */
package com.obteria.util;

import java.util.Date;

import org.apache.log4j.Logger;

public class StopWatch {
	
	String myName = null;
	Date startDate = null;
	Date endDate = null;
	Logger log = null;
	
	public StopWatch(String name){
		this(name, false);
	}
	
	/**
	 * Passes silent=false, so the start message goes to standard out even when a Logger is given.
	 */
	public StopWatch(String name, Logger l){
		this(name, false);
		this.log = l;
	}
	
	public StopWatch(String name, boolean silent){
		myName	= name;
		startDate = new Date();
		if (!silent)
			System.out.println(myName+" started...");
	}
	
	public long elapsedMillis()
	{
		if (endDate != null)
			return endDate.getTime() - startDate.getTime();
		else
			return (new Date().getTime() - startDate.getTime());
	}
	
	public void printElapsedMillis(String desc)
	{
		String msg = myName+"."+desc+" elapsed time: "+elapsedMillis();
		if (log == null)
			System.out.println(msg);
		else
			log.debug(msg);
	}
	
	public void printElapsedMillis()
	{
		printElapsedMillis("");
	}
	
	public void silentStop(){
		endDate = new Date();
	}
	
	public void stop(){
		silentStop();
		// The finish message always goes to standard out, whatever Logger was given.
		System.out.println(myName+" finished - took "+elapsedMillis());
	}
}
