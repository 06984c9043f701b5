/*
 * Covers two kinds of FileOperation method. The name helpers only build new File objects or
 * strings from paths that need not exist. The disk operations (copying, changing an extension,
 * clearing folders and clearing read-only) run on temporary files. Tests that need a folder create
 * a uniquely named one with tempDir and remove it with clearDirectory and delete. Several expected
 * paths use '/' and so hold where that is the separator.
 */
package com.obteria.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.Arrays;

import junit.framework.Assert;
import junit.framework.TestCase;
import junit.textui.TestRunner;

public class FileOperationTest extends TestCase {

    public FileOperationTest(String name) {
        super(name);
    }

    /**
     * Lets the suite be run on its own with JUnit's text runner.
     */
    public static void main(String[] args) {
        TestRunner.run(FileOperationTest.class);
    }
    
    protected void setUp() throws Exception {
        super.setUp();
    }

    protected void tearDown() throws Exception {
        super.tearDown();
    }

    /**
     * The postfix goes before the extension: test1.pdf becomes test1_test.pdf.
     */
    public void testFileWithPostfixedName() {
        // Only the name is used, so no such file needs to exist.
        File testFile = new File("c:/temp/test1.pdf");
        File newFile = FileOperation.fileWithPostfixedName(testFile, "_test");

        File compareFile = new File("c:/temp/test1_test.pdf");
        
        Assert.assertTrue (compareFile.equals(newFile));
        
    }

    /**
     * Everything below /temp/test1 is carried over onto /tempdest.
     */
    public void testGetTranslatedFile() {
        
        File inFile = new File("/temp/test1/test2/text.txt");
        File fromPath = new File("/temp/test1");
        File toPath = new File("/tempdest");
        
        // The part of inFile below fromPath, test2/text.txt, is placed under toPath.
        File newFile = FileOperation.getTranslatedFile(inFile, fromPath, toPath);
        
        Assert.assertTrue(newFile.getPath().equals("/tempdest/test2/text.txt"));
    }
    

    public void testGetExtension() {
        // Where '\' is not a separator the whole string is one name, but the extension after the
        // last dot is still txt.
        File inFile = new File("c:\\temp\\test1\\test2\\text.txt");
        String ext = FileOperation.getExtension(inFile);
        Assert.assertTrue(ext.equals("txt"));
    }
    
    private static void write(File f, String text) throws Exception {
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
    }

    private File tempDir() throws Exception {
        // createTempFile reserves a unique name; deleting the file and calling mkdir turns that
        // name into an empty folder.
        File dir = File.createTempFile("fileop", "");
        dir.delete();
        dir.mkdir();
        return dir;
    }

    /**
     * Both copies create the missing parent folders, take a bare name and replace a longer file.
     */
    public void testCopyFile() throws Exception {
        File dir = tempDir();
        File in = new File(dir, "in.txt");
        write(in, "contents");
        // The first two targets sit below folders that do not exist yet; the third is a bare
        // relative name with no parent, created in the working directory.
        File[] outs = { new File(dir, "a/b/copy.txt"), new File(dir, "c/nio.txt"), new File("copy-test.txt") };
        outs[2].deleteOnExit();
        FileOperation.copyFile(in, outs[0]);
        FileOperation.copyFileUsingNIO(in, outs[1]);
        // The target first gets longer contents, so the copy must cut them down to exactly
        // "contents".
        write(outs[2], "older and longer contents");
        FileOperation.copyFileUsingNIO(in, outs[2]);
        for (int i = 0; i < outs.length; i++) {
            Assert.assertEquals("contents", StreamOperation.readStreamToString(new FileInputStream(outs[i])));
        }
        // Copies over an existing file with copyFile as well; only the absence of an exception is
        // checked.
        FileOperation.copyFile(in, outs[2]);
        FileOperation.clearDirectory(dir, true);
        dir.delete();
    }

    public void testNameHelpers() {
        File f = new File("/temp/one/test.xml");
        // The extension and its dot are dropped, and the folders are kept.
        Assert.assertEquals("/temp/one/test", FileOperation.pathWithoutExtension(f));
        // The dot in the folder name v1.2 is not taken as the start of an extension.
        Assert.assertEquals("/temp/v1.2/readme", FileOperation.pathWithoutExtension(new File("/temp/v1.2/readme")));
        // The result is just the name, without folders, and a leading dot on the new extension
        // makes no difference.
        Assert.assertEquals("test.jpg", FileOperation.nameWithNewExtension(f, "jpg"));
        Assert.assertEquals("test.jpg", FileOperation.nameWithNewExtension(f, ".jpg"));
        // A name with no extension is returned unchanged; the new extension is not added.
        Assert.assertEquals("readme", FileOperation.nameWithNewExtension(new File("/temp/readme"), "jpg"));
        Assert.assertEquals("", FileOperation.getExtension("readme"));
        // With no extension, the postfix goes at the end of the name.
        Assert.assertEquals(new File("/temp/readme_300d"), FileOperation.fileWithPostfixedName(new File("/temp/readme"), "_300d"));
    }

    public void testChangeExtension() throws Exception {
        File dir = tempDir();
        File f = new File(dir, "abc.123");
        write(f, "x");
        // The file is renamed on disk: only the part after the last dot changes, so abc.123
        // becomes abc.pdf.
        FileOperation.changeExtension(f, "pdf");
        Assert.assertFalse(f.exists());
        Assert.assertTrue(new File(dir, "abc.pdf").exists());
        // The folder now holds only the renamed file, so the non-recursive clear is enough before
        // deleting it.
        FileOperation.clearDirectory(dir);
        dir.delete();
    }

    /**
     * Without recursion a non-empty subfolder stays; with it, everything below goes, the folder
     * itself stays.
     */
    public void testClearDirectory() throws Exception {
        File dir = tempDir();
        new File(dir, "sub").mkdir();
        write(new File(dir, "top.txt"), "x");
        write(new File(dir, "sub/inner.txt"), "x");
        FileOperation.clearDirectory(dir);
        // top.txt is gone but sub remains, because the non-recursive clear does not empty
        // subfolders.
        Assert.assertEquals(Arrays.asList(new String[] { "sub" }), Arrays.asList(dir.list()));
        FileOperation.clearDirectory(dir, true);
        Assert.assertEquals(0, dir.list().length);
        // File.delete succeeds only on an empty folder, so this proves the recursive clear left
        // nothing behind.
        Assert.assertTrue(dir.delete());
    }

    /**
     * clearReadOnly runs attrib (stubs/attrib here) and waits for it. Root may write to any
     * file, so for root there is nothing to clear.
     */
    public void testClearReadOnly() throws Exception {
        File f = File.createTempFile("read only", ".txt");
        f.deleteOnExit();
        // Removes the owner's write permission, so canWrite afterwards shows whether clearReadOnly
        // gave it back.
        f.setWritable(false);
        FileOperation.clearReadOnly(f);
        Assert.assertTrue(f.canWrite());
    }
}
