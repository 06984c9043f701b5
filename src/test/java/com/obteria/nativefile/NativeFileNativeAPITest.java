/*
 * Checks the native Win32 file wrappers directly against a temporary 8-byte file. setUp rewrites
 * the file before each test and tearDown deletes it afterwards, so each test starts from the same
 * bytes. Each test opens a handle with CreateFile, asserts on the raw integer results
 * (INVALID_HANDLE_VALUE, INVALID_SET_FILE_POINTER or zero for failure), and closes the handle with
 * CloseHandle.
 */
package com.obteria.nativefile;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import junit.framework.TestCase;

public class NativeFileNativeAPITest extends TestCase {

   File testF = null;
   /**
    * Eight bytes, so the offsets used below (2, 5, 6) all fall inside the file.
    */
   byte[] testData = {65, 66, 67, 68, 69, 70, 71, 72};
   
   protected void setUp() throws Exception {
      super.setUp();
      // The file lies in the temp folder. The class name in the file name keeps this file
      // apart from the one NativeFileTest uses.
      testF = new File(System.getProperty("java.io.tmpdir") + "/" + getClass().getName() + ".txt");
      
      // make sure the old test data is blown away & set up the new stuff
      testF.delete();
      // FileOutputStream creates the file or truncates it, so the file always holds exactly
      // testData.
      FileOutputStream os = new FileOutputStream(testF);
      os.write(testData);
      os.close();
   }

   protected void tearDown() throws Exception {
      super.tearDown();
      // setUp also deletes before writing, so a file left behind by an earlier run is still
      // replaced.
      testF.delete();
   }

   
   public void testCreateFile() {
      int rslt = NativeFileNativeAPI.CreateFile(
            testF.getAbsolutePath(), 
            NativeFileNativeAPI.GENERIC_READ,
            NativeFileNativeAPI.FILE_SHARE_READ,
            null,
            NativeFileNativeAPI.OPEN_EXISTING,
            0, 0);
      assertTrue(rslt != NativeFileNativeAPI.INVALID_HANDLE_VALUE);

      // testCreateFile - this should kind of cover CloseHandle() as well ...
      rslt = NativeFileNativeAPI.CloseHandle(rslt);
      assertTrue(rslt != 0);
   }

   public void testReadFile() {
      int hFile = NativeFileNativeAPI.CreateFile(
            testF.getAbsolutePath(), 
            NativeFileNativeAPI.GENERIC_READ,
            NativeFileNativeAPI.FILE_SHARE_READ,
            null,
            NativeFileNativeAPI.OPEN_EXISTING,
            0, 0);

      byte[] buf = new byte[testData.length];
      int[] bytesRead = new int[1];
      // The buffer is exactly the file length, so one read returns the whole file.
      int rslt = NativeFileNativeAPI.ReadFile(hFile, buf, buf.length, bytesRead, null);
      assertTrue(rslt != 0);
      assertTrue(Arrays.equals(testData, buf));
      
      rslt = NativeFileNativeAPI.CloseHandle(hFile);
      assertTrue(rslt != 0);
   }

   public void testWriteFile() {
      int hFile = NativeFileNativeAPI.CreateFile(
            testF.getAbsolutePath(), 
            NativeFileNativeAPI.GENERIC_READ | NativeFileNativeAPI.GENERIC_WRITE,
            NativeFileNativeAPI.FILE_SHARE_READ,
            null,
            NativeFileNativeAPI.OPEN_EXISTING,
            0, 0);

      byte[] outBuf = {90, 89, 88, 87};
      byte[] buf = new byte[255];
      int[] bytesRead = new int[1];
      int[] bytesWritten = new int[1];
      // Moving to offset 2 and writing 4 bytes overwrites positions 2 to 5 and leaves the length
      // at 8.
      int rslt = NativeFileNativeAPI.SetFilePointer(hFile, 2, null, NativeFileNativeAPI.FILE_BEGIN);
      assertTrue(rslt != NativeFileNativeAPI.INVALID_SET_FILE_POINTER);
      rslt = NativeFileNativeAPI.WriteFile(hFile, outBuf, outBuf.length, bytesWritten, null);
      assertTrue(rslt != 0);
      // The write left the pointer at 6, so without rewinding the read would return only the last
      // 2 bytes.
      rslt = NativeFileNativeAPI.SetFilePointer(hFile, 0, null, NativeFileNativeAPI.FILE_BEGIN);
      assertTrue(rslt != NativeFileNativeAPI.INVALID_SET_FILE_POINTER);
      rslt = NativeFileNativeAPI.ReadFile(hFile, buf, buf.length, bytesRead, null);
      assertTrue(rslt != 0);
      // The 255-byte buffer exceeds the file, so a count of 8 shows the write did not extend the
      // file.
      assertTrue(bytesRead[0] == testData.length);
      // Indexes 2 and 5 are the ends of the overwritten span, while 1 and 6 are its untouched
      // neighbours.
      assertTrue(buf[2] == outBuf[0]);
      assertTrue(buf[5] == outBuf[3]);
      assertTrue(buf[1] == testData[1]);
      assertTrue(buf[6] == testData[6]);
      
      rslt = NativeFileNativeAPI.CloseHandle(hFile);
      assertTrue(rslt != 0);
   }

   public void testSetFilePointer() {
      int hFile = NativeFileNativeAPI.CreateFile(
            testF.getAbsolutePath(), 
            NativeFileNativeAPI.GENERIC_READ,
            NativeFileNativeAPI.FILE_SHARE_READ,
            null,
            NativeFileNativeAPI.OPEN_EXISTING,
            0, 0);

      byte[] buf = new byte[testData.length];
      int[] bytesRead = new int[1];
      int rslt = NativeFileNativeAPI.SetFilePointer(hFile, 2, null, NativeFileNativeAPI.FILE_BEGIN);
      assertTrue(rslt != NativeFileNativeAPI.INVALID_SET_FILE_POINTER);
      rslt = NativeFileNativeAPI.ReadFile(hFile, buf, buf.length, bytesRead, null);
      assertTrue(rslt != 0);
      // Starting at offset 2 leaves 6 of 8 bytes, so the read must come back short of the 8-byte
      // buffer.
      assertTrue(bytesRead[0] < buf.length);
      assertTrue(buf[0] == testData[2]);
      
      rslt = NativeFileNativeAPI.CloseHandle(hFile);
      assertTrue(rslt != 0);
   }
}
