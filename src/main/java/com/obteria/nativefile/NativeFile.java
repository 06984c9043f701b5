package com.obteria.nativefile;

import java.io.File;
import java.io.IOException;
import java.net.URI;

import org.apache.log4j.Logger;

/**
 * Extends java.io.File and adds optional JNI read locks (using Win32 calls
 * if you're on a windows machine)
 */
public class NativeFile extends File {

   /** serial version UID */
   private static final long serialVersionUID = 3257569486134588720L;

   
   /** 
    * --Logger
    */
   private static Logger log = Logger.getLogger(NativeFile.class);
   
   /**
    * Win32 file handle of opened file (if not 0)
    */
   private int fileHandle;

   /**
    * --Constructor transparently passes through to super (File) constructor
    * 
    * @param parent   -- parent File
    * @param child    -- path
    */
   public NativeFile(File parent, String child) {
      super(parent, child);
   }

   /**
    * --Constructor transparently passes through to super (File) constructor
    * 
    * @param pathname - path
    */
   public NativeFile(String pathname) {
      super(pathname);
   }

   /**
    * --Constructor transparently passes through to super (File) constructor
    * 
    * @param parent   -- parent File
    * @param child    -- path
    */
   public NativeFile(String parent, String child) {
      super(parent, child);
   }

   /**
    * --Constructor transparently passes through to super (File) constructor
    * 
    * @param uri - file URI
    */
   public NativeFile(URI uri) {
      super(uri);
   }

   /**
    * --Constructor intended for copying Java File objects into NativeFile objects
    * 
    * @param javaFile  - file to copy
    */
   public NativeFile(File javaFile) {
      // Only the absolute path is copied. A relative path resolves against the current directory
      // now, and the new object always starts unlocked.
      super(javaFile.getAbsolutePath());
   }

   
   /**
    * Is this file currently locked read only?
    * @return - true if I'm locked, else false
    */
   public boolean isLockedReadOnly() {
      // 0 means unlocked, and a handle is stored only after CreateFile succeeds.
      if (fileHandle != 0) return true;
      else return false;
   }
   
   /**
    * --Lock the file for read-only
    *   NOTE: only 1 outsanding handle per NativeFile object is supported!
    *   
    * @throws IOException if there are problems obtaining the lock
    */
   public synchronized void lockReadOnly() throws IOException {
      if (log.isDebugEnabled()) {
         log.debug("Begin Lock attempt - " + this + "(" + fileHandle + ")");
      }
      
      // make sure I'm not already locked
      if (fileHandle != 0) {
         // A second lock would overwrite the first handle, which would then never be closed.
         throw new IOException("This file is already open and locked");
      }

      // do the actual lock
      int rslt = NativeFileNativeAPI.CreateFile(
            this.getCanonicalPath(), 
            NativeFileNativeAPI.GENERIC_READ | NativeFileNativeAPI.GENERIC_WRITE,
            NativeFileNativeAPI.FILE_SHARE_READ,
            null,
            NativeFileNativeAPI.OPEN_EXISTING,
            0, 0);
      // The handle has read and write access but shares only reading. Others can read but not
      // write, while replaceContents writes through this handle. On failure fileHandle stays 0.
      if (rslt == NativeFileNativeAPI.INVALID_HANDLE_VALUE) {
         log.debug("CreateFile() rslt was INVALID_HANDLE_VALUE - throwing IOException");
         throw new IOException("Unable to open file '" + getAbsolutePath() + "'");
      }

      this.fileHandle = rslt;
      if (log.isDebugEnabled()) {
         log.debug("Lock success - " + this);
      }
   }
   
   /**
    * --Unlock the file 
    * 
    * @throws IOException if there are problems releasing the lock
    */
   public synchronized void unlockReadOnly() throws IOException {
      if (log.isDebugEnabled()) {
         log.debug("Begin Unlock attempt - " + this + "(" + fileHandle + ")");
      }

      // make sure I'm locked
      if (fileHandle == 0) {
         throw new IOException("This file is not locked already");
      }

      // do the actual unlock
      int rslt = NativeFileNativeAPI.CloseHandle(this.fileHandle);
      // On failure fileHandle is kept, so the object still reports itself locked.
      if (rslt == 0) {
         log.debug("CloseHandle() rslt was 0 - throwing IOException");
         throw new IOException("Unable to close file handle " + this.fileHandle
               + " for '" + getAbsolutePath() + "'");
      }

      if (log.isDebugEnabled()) {
         log.debug("Unlock success - " + this);
      }
      this.fileHandle = 0;
   }
   

   /**
    * --Replace the contents of this file with the given bytes
    *   NOTE: Ideally, this would be smarter, and instead of replacing the 
    *         entire file, would only replace the portion that changed!
    *         
    * @param data    - array of bytes to write to the file
    */
   public synchronized void replaceContents(byte[] data) throws IOException {
      int[] bytesWritten = new int[1];
      // This writes at the handle's file pointer, which is 0 right after lockReadOnly.
      // SetEndOfFile then cuts the file where the write ended, so 5 bytes written over an 8-byte
      // file leave 5 bytes. The file must already be locked, and a failed or short write throws.
      if (fileHandle == 0) {
         throw new IOException("This file is not locked already");
      }
      if (NativeFileNativeAPI.WriteFile(this.fileHandle, data, data.length, bytesWritten, null) == 0
            || bytesWritten[0] != data.length) {
         throw new IOException("Unable to write to '" + getAbsolutePath() + "'");
      }
      NativeFileNativeAPI.SetEndOfFile(this.fileHandle);
   }
   /**
    * --Replace the contents of this file with the contents of the parameter file
    *   NOTE: Ideally, this would be smarter, and instead of replacing the 
    *         entire file, would only replace the portion that changed!
    *         
    * @param source    - file whose contents will replace mine
    */
   public synchronized void replaceContents(File source) throws IOException {
      // The wrapper is a new, unlocked object, so it opens its own handle on the source.
      this.replaceContents(new NativeFile(source));
   }
   /**
    * --Replace the contents of this file with the contents of the parameter file
    *   NOTE: Ideally, this would be smarter, and instead of replacing the 
    *         entire file, would only replace the portion that changed!
    *         
    * @param source - file whose contents will replace mine
    */
   public synchronized void replaceContents(NativeFile source) throws IOException {
      // lock myself & my contents if necessary
      boolean meLocked = this.isLockedReadOnly();
      // The prior state decides what the finally block releases, so locks the caller already holds
      // stay in place.
      boolean sourceLocked = source.isLockedReadOnly();
      try {
         if (!meLocked) {
            this.lockReadOnly();
         }
         if (!sourceLocked) {
            source.lockReadOnly();
         }
         
         // copy source to dest
         {
            byte[] buf = new byte[4096]; // arbitrary value
            int[] bytesRead = new int[1];
            int[] bytesWritten = new int[1];
            do {
               // The loop ends on the first short read. A 10000-byte source copies as 4096 + 4096
               // + 1808, while an 8192-byte source needs a third read that returns 0. A failed
               // read, or a failed or short write, throws.
               if (NativeFileNativeAPI.ReadFile(source.fileHandle, buf, buf.length, bytesRead, null) == 0
                     || NativeFileNativeAPI.WriteFile(this.fileHandle, buf, bytesRead[0], bytesWritten, null) == 0
                     || bytesWritten[0] != bytesRead[0]) {
                  throw new IOException("Unable to copy '" + source.getAbsolutePath() + "' to '" + getAbsolutePath() + "'");
               }
            } while (bytesRead[0] == buf.length);
            // truncate ourself to the copied length
            NativeFileNativeAPI.SetEndOfFile(this.fileHandle);
         }
         
      } finally {
         try {
            if (!sourceLocked && source.isLockedReadOnly()) {
               source.unlockReadOnly();
            }
         } finally {
            // The nested finally unlocks this file even if releasing the source throws. Locks that
            // were never taken are skipped.
            if (!meLocked && this.isLockedReadOnly()) {
               this.unlockReadOnly();
            }
         }
      }
   }

   /**
    * Make sure we explicitly release the lock on File delete or finalize()
    */
   protected void finalize() throws Throwable {
      // Unlock errors are only logged, so super.finalize() still runs.
      try {
         if (isLockedReadOnly()) {
            unlockReadOnly();
         }
      } catch (IOException e) {
         log.error("Unable to unlock " + this + " during finalize()");
      }
      super.finalize();
   }

   /**
    * Make sure we explicitly release the lock on File delete or finalize()
    */
   public boolean delete() {
      try {
         // Windows will not delete a file that has an open handle not sharing deletion, so the
         // handle is closed first. On an unlocked file the IOException thrown here is only logged.
         unlockReadOnly();
      } catch (IOException e) {
         log.error(e);
      }
      return super.delete();
   }
}
