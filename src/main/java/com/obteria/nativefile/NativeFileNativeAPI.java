package com.obteria.nativefile;

import com.obteria.util.NativeAPIUtils;

/**
 * Access to native Win32 API file functions.
 */
class NativeFileNativeAPI extends NativeAPIUtils {

   /** returned by CreateFile() on error */
   public static final int INVALID_HANDLE_VALUE = -1;
   
   /** returned by SetFilePointer() on error */
   public static final int INVALID_SET_FILE_POINTER = -1;
   
   /** desired access: generic write */
   public static final int GENERIC_WRITE = 0x40000000;
   
   /** desired access: generic read */
   public static final int GENERIC_READ = 0x80000000;
   
   /** share mode: allow others to read the file */
   public static final int FILE_SHARE_READ = 0x00000001;
   
   /** share mode: allow others to write the file */
   public static final int FILE_SHARE_WRITE = 0x00000002;
   
   /** creation mode: always create a file, overwriting any existing file of the same name */
   public static final int CREATE_ALWAYS = 2;
   
   /** creation mode: create a new file, failing if a file of the same name already exists */
   public static final int CREATE_NEW = 1;
   
   /** creation mode: open a file if it exists, otherwise create it */                    
   public static final int OPEN_ALWAYS = 4;
   
   /** creation mode: open a file only if it exists, failing if the file doesn't exist */
   public static final int OPEN_EXISTING = 3;
   
   /** creation mode: truncate an existing file, failing if the file doesn't exist */
   public static final int TRUNCATE_EXISTING = 5;

   /** move method: Start at Beginning of File */
   public static final int FILE_BEGIN = 0;
   
   /** move method: Start at Current Position */
   public static final int FILE_CURRENT = 1;
   
   /** move method: Start at End of File */
   public static final int FILE_END = 2;

   
   /**
    * This class holds only static natives and constants, so it has no instances. The constants
    * carry Win32 values. As a Java int GENERIC_READ is negative, and GENERIC_READ | GENERIC_WRITE
    * is 0xC0000000, which is -1073741824. Handles travel as 32-bit ints, and NativeFile treats 0
    * as no handle and -1 as a failed open. BOOL results come back as int: nonzero means success
    * and 0 means failure. Each int[] out-parameter needs at least one element, and the count lands
    * in element 0. For SetFilePointer, passing null as distanceToMoveHigh limits the move to a
    * signed 32-bit distance.
    */
   private NativeFileNativeAPI() { /* should never be called! */ }

   /*
    * --Static initializer block. Loads the JNI library using super's method
    */
   static {
      // This runs once, when the class is first initialized. The library is therefore bound before
      // any native method is called, including the first call made from NativeFile.
      NativeAPIUtils.initializeNativeAPI(NativeFileNativeAPI.class, "NativeFileNativeAPI");
   }

   
   
   //------------------------------------------------------------------------------
   // nativePrototypes - Win32 file creation
   
   /**
    * --Open or create a file
    *   
    * @param lpFileName - C-style string representing a filename
    * @param dwDesiredAccess - GENERIC_READ and/or GENERIC_WRITE
    * @param dwShareMode - FILE_SHARE_READ and/or FILE_SHARE_WRITE
    * @param lpSecurityAttributes - security attributes, or null
    * @param dwCreationDisposition - creation mode, e.g. OPEN_EXISTING
    * @param dwFlagsAndAttributes - file flags and attributes
    * @param hTemplateFile - template file handle, or 0
    * @return the file handle, or INVALID_HANDLE_VALUE (-1) on error
    */
   public static native int CreateFile(String lpFileName, int dwDesiredAccess, int dwShareMode,
                                byte[] lpSecurityAttributes, int dwCreationDisposition, int dwFlagsAndAttributes,
                                int hTemplateFile);


   //------------------------------------------------------------------------------
   // nativePrototypes - Win32 basic file I/O wrappers

   /**
    * --Return TRUE iff succeeds in reading from the file
    * 
    * @param fileHandle - win32 file handle representing open file
    * @param buffer     - data goes in here
    * @param bytesToRead- max number of bytes we want to read
    * @param bytesRead  - OUT PARAMETER! always of length 1, will be set to bytesRead
    * @param overlapped - overlapped structure, or null
    * @return TRUE if succeeds, FALSE if fails
    */
   public static native int ReadFile(int fileHandle, byte[] buffer, int bytesToRead, int[] bytesRead, byte[] overlapped);

   /**
    * --Move the file pointer of an open file
    * 
    * @param fileHandle - win32 file handle representing open file
    * @param distanceToMove - lower order 32 bits of signed distance to move file pointer
    * @param distanceToMoveHigh - high order 32 bits of the distance to move, or null if not needed
    * @param moveMethod - FILE_BEGIN, FILE_CURRENT or FILE_END
    * @return the low order 32 bits of the new file pointer, or INVALID_SET_FILE_POINTER on error
    */
   public static native int SetFilePointer(int fileHandle, int distanceToMove, int[] distanceToMoveHigh, int moveMethod);

   /**
    * --Write data to the file
    * 
    * @param fileHandle   - win32 file handle representing open file
    * @param buffer       - data to write
    * @param bytesToWrite - number of bytes to write
    * @param bytesWritten - OUT PARAMETER! always of length 1, will be set to bytesWritten
    * @param overlapped   - overlapped structure, or null
    * @return TRUE if succeeds, FALSE if fails
    */
   public static native int WriteFile(int fileHandle, byte[] buffer, int bytesToWrite, int[] bytesWritten, byte[] overlapped);


   
   //------------------------------------------------------------------------------
   // nativePrototypes - Win32 file locking wrappers

   /**
    * --Lock the region of file specified by the lowOrderOffset~ and numBytes~ parameter
    *    for use by the current process only.
    *    
    * @param fileHandle - win32 file handle representing open file
    * @param lowOrderOffsetOfRegion    - win32 req param: A DWORD containing the low-order 32 bits
    *                                   of the byte offset of the region to lock
    * @param highOrderOffsetOfRegion   - win32 req param: A DWORD containing the high-order 32 bits
    *                                   of the byte offset of the region to lock
    * @param numBytesToLockLow         - win32 req param: A DWORD containing the low-order 32 bits
    *                                   of the length of the byte range to lock 
    * @param numBytesToLockHigh        - win32 req param: A DWORD containing the high-order 32 bits
    *                                   of the length of the byte range to lock
    * @return TRUE if succeeds, FALSE if the function fails, and the locked region overlaps a region already locked 
    *  by another process
    */
   public static native int LockFile(int fileHandle, int lowOrderOffsetOfRegion, int highOrderOffsetOfRegion,
         int numBytesToLockLow, int numBytesToLockHigh);

   /**
    * --Unlock the region of file specified by the lowOrderOffset~ and numBytes~ parameter
    *   
    * @param fileHandle - win32 file handle representing open file
    * @param lowOrderOffsetOfRegion    - win32 req param: A DWORD containing the low-order 32 bits
    *                                   of the byte offset of the region to unlock
    * @param highOrderOffsetOfRegion   - win32 req param: A DWORD containing the high-order 32 bits
    *                                   of the byte offset of the region to unlock
    * @param numBytesToLockLow         - win32 req param: A DWORD containing the low-order 32 bits
    *                                   of the length of the byte range to unlock 
    * @param numBytesToLockHigh        - win32 req param: A DWORD containing the high-order 32 bits
    *                                   of the length of the byte range to unlock
    * @return TRUE if succeeds, FALSE if fails
    */
   public static native int UnlockFile(int fileHandle, int lowOrderOffsetOfRegion, int highOrderOffsetOfRegion,
         int numBytesToLockLow, int numBytesToLockHigh);

   
   //------------------------------------------------------------------------------
   // nativePrototypes - Win32 file miscellaneous 

   /**
    * --Closes an open object handle.
    * 
    * @param handle - An open object handle...
    * @return - nonzero if succeeds, or zero if fails
    * 
    * NOTE: win32 function is BOOL CloseHandle(HANDLE hObject);
    */
   public static native int CloseHandle(int handle);

   /**
    * --Set the EOF marker for this file
    * 
    * @param handle - An open file handle...
    * @return - nonzero if succeeds, or zero if fails
    * 
    * NOTE: win32 function is BOOL SetEndOfFile(HANDLE hFile);
    */
   public static native int SetEndOfFile(int handle);
   
}
