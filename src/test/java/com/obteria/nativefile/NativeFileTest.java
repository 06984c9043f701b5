package com.obteria.nativefile;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import junit.framework.TestCase;

public class NativeFileTest extends TestCase {

   NativeFile testF;
   byte[] testData = {65, 66, 67, 68, 69, 70, 71, 72};
   
   protected void setUp() throws Exception {
      super.setUp();
      testF = new NativeFile(System.getProperty("java.io.tmpdir") + "/" + getClass().getName() + ".txt");
      
      // make sure the old test data is blown away & set up the new stuff
      testF.delete();
      // The delete above logs an unlock error because nothing is locked yet. This stream then
      // recreates the 8-byte file.
      FileOutputStream os = new FileOutputStream(testF);
      os.write(testData);
      os.close();
   }

   protected void tearDown() throws Exception {
      super.tearDown();
      // finesse the Unlock()/Delete()
      if (testF.isLockedReadOnly()) {
         // A test that fails while locked leaves the handle open, and that open handle would block
         // the delete below.
         testF.unlockReadOnly();
      }
      testF.delete();
   }

   /*
    * Test method for 'com.obteria.nativefile.NativeFile.lockReadOnly()'
    */
   public void testLockReadOnly() throws Exception {
      testF.lockReadOnly();
      // see if another NativeFile can lock it too - shouldn't be able to!
      try {
         // Locking it again must fail, because the first lock handle shares only reading.
         new NativeFile(testF.getPath()).lockReadOnly();
         assertTrue(false);
      } catch (IOException e) {
         // we expect this!
      }
      // undo it so the tearDown() can delete
      testF.unlockReadOnly();
   }

   /*
    * Test method for 'com.obteria.nativefile.NativeFile.unlockReadOnly()'
    */
   public void testUnlockReadOnly() throws Exception {
      // tested in testLockReadOnly() - left here as a placeholder
   }
   
   public void testReadLockedDocument() throws Exception {
      // try to lock the document - should work
      testF.lockReadOnly();
      
      // make sure we can read our test data from the file
      FileInputStream is = new FileInputStream(testF);
      // Reading still works because the lock shares reading.
      byte[] buf = new byte[testData.length];
      int rslt = is.read(buf);
      is.close();
      assertTrue(rslt == buf.length); // read the test data in
      assertTrue(Arrays.equals(testData, buf));
      
      // undo it so the tearDown() can delete
      testF.unlockReadOnly();
   }
   
   public void testReplaceContents() throws Exception {
      // make source NativeFile
      NativeFile inFile = new NativeFile(testF.getAbsolutePath() + "in");
      FileOutputStream os = new FileOutputStream(inFile);
      byte[] newData = {77, 78, 79, 80, 81};
      os.write(newData);
      os.close();
      
      // do the test - replace testF with inFile
      testF.lockReadOnly();
      // testF is already locked, so replaceContents locks and releases only the source. It copies
      // 5 bytes over 8 and truncates the file to 5.
      testF.replaceContents(inFile);
      testF.unlockReadOnly();

      // see if their contents are equal 
      FileInputStream is = new FileInputStream(testF);
      byte[] buf = new byte[255]; // arbitrary value > 8 bytes
      int bytesRead = is.read(buf);
      is.close();
      assertTrue(bytesRead == newData.length);
      for (int i = 0; i < newData.length; i++) {
         assertTrue(buf[i] == newData[i]);
      }
   }
}
