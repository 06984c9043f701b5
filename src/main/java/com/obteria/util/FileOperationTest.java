package com.obteria.util;

import java.io.File;

import junit.framework.Assert;
import junit.framework.TestCase;
import junit.textui.TestRunner;

public class FileOperationTest extends TestCase {

    public FileOperationTest(String name) {
        super(name);
    }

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
    public void testFfileWithPostfixedName() {
        File testFile = new File("c:/temp/test1.pdf");
        File newFile = FileOperation.fileWithPostfixedName(testFile, "_test");

        File compareFile = new File("c:/temp/test1_test.pdf");
        
        Assert.assertTrue (compareFile.equals(newFile));
        
    }

    /**
     * Everything below c:\temp\test1 is carried over onto c:\tempdest.
     */
    public void testGetTranslatedFile() {
        
        File inFile = new File("c:\\temp\\test1\\test2\\text.txt");
        File fromPath = new File("c:\\temp\\test1");
        File toPath = new File("c:\\tempdest");
        
        File newFile = FileOperation.getTranslatedFile(inFile, fromPath, toPath);
        
        // Compares the path text with backslashes, so it holds only where File keeps them as
        // separators.
        Assert.assertTrue(newFile.getPath().equals("c:\\tempdest\\test2\\text.txt"));
    }
    

    public void testGetExtension() {
        File inFile = new File("c:\\temp\\test1\\test2\\text.txt");
        String ext = FileOperation.getExtension(inFile);
        Assert.assertTrue(ext.equals("txt"));
    }
    
}
