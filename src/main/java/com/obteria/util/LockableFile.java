/*
 * Adds an exclusive lock over the whole file to a File path, taken through the channel of a
 * RandomAccessFile that stays open while the lock is held. lock() refuses if this object already
 * holds a lock, if the file does not exist, or if tryLock gives nothing back, and it closes the
 * RandomAccessFile on every failure after opening it. unlock() releases and closes and may be
 * called again harmlessly. isLocked() reports only this object's own lock field.
 */
package com.obteria.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URI;
import java.nio.channels.FileLock;

public class LockableFile extends File{
	
	private static final long serialVersionUID = 3257569499086401846L;
	RandomAccessFile lockF;
	FileLock lock;
	
	
	public class AllReadyLockedException extends IOException{

		private static final long serialVersionUID = 3546642101010969136L;
		public AllReadyLockedException()
		{
			super();
		}
		public AllReadyLockedException(String message){
			super(message);
		}
		
		
		
	}
	
	public class LockNotAttainableException extends IOException{

		private static final long serialVersionUID = 3258690988061767220L;
		
		public LockNotAttainableException(){
			super();
		}
		
		public LockNotAttainableException(String message)
		{
			super(message);
		}
		
		
		
	}
	
	
	
	
	
	public LockableFile(String path){
		super(path);
		
	}
	
	/**
	 * Copies the absolute path, so a relative file is resolved against the working directory at
	 * construction time.
	 */
	public LockableFile(File file){
		super(file.getAbsolutePath());
	}
	
	public LockableFile(URI uri){
		super(uri);
	}
	
	public LockableFile(File parent, String child){
		super(parent, child);
	}
	
	public LockableFile(String parent, String child){
		super(parent, child);
	}
	
	public void lock() throws IOException{
		
		if (lock != null)
			throw new AllReadyLockedException(this+" is already locked");

		// Checked first because mode "rw" would otherwise create a new empty file.
		if (!exists())
			throw new FileNotFoundException();

		
		// The channel must be writable, since the no-argument tryLock asks for an exclusive lock.
		lockF = new RandomAccessFile(this, "rw");
		try {
			lock = lockF.getChannel().tryLock();
		} catch (IOException | RuntimeException e) {
			// Also closed when tryLock throws, as it does when this process already holds a lock.
			lockF.close();
			throw e;
		}
		// A null result means another program holds an overlapping lock.
		if (lock == null)
		{
			lockF.close();
			throw new LockNotAttainableException();			
		}
	}
	
	public void unlock() throws IOException{
		
		// Release comes before close; both fields are null-checked, so calling unlock when nothing
		// is locked does nothing.
		if (lock != null){
			lock.release();
			lock = null;
		}
		
		if (lockF != null){
			lockF.close();
			lockF = null;
		}
		
	}
	
	public boolean isLocked(){
		if (lock != null)
			return true;
		
		return false;
		
	}
	
	
	

}
