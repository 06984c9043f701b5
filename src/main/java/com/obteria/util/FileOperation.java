package com.obteria.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;

public final class FileOperation {
      
    /**
     * Copies the file located by 'in' to the target 'out'.
     */
    
    public static void copyFileUsingNIO(File in, File out) throws IOException {
        
        // Missing parent directories are created first. Failure to create them aborts before
        // anything is opened. A bare name's parent is the current directory.
        if (!out.getAbsoluteFile().getParentFile().exists()) {
            if (!out.getAbsoluteFile().getParentFile().mkdirs()) {
                throw new IOException("Unable to create directories for destination file '" + out + "'");
            }
        }
        
        RandomAccessFile inRaf = null;
        RandomAccessFile outRaf = null;
        try {
            
            inRaf = new RandomAccessFile(in, "r");
            outRaf = new RandomAccessFile(out, "rw");
            FileChannel inCh = inRaf.getChannel();
            FileChannel outCh = outRaf.getChannel();
            // Copies the whole input, from offset 0 to its length at the time of the call. A
            // transfer may move fewer bytes than asked, so it is repeated; the output is then cut
            // to the copied length.
            long size = inRaf.length();
            long copied = 0;
            while (copied < size) {
                copied += inCh.transferTo(copied, size - copied, outCh);
            }
            outRaf.setLength(size);
            
        } finally {
            // Both files are closed whether or not the transfer throws.
            if (inRaf != null) {
                inRaf.close();
            }
            if (outRaf != null) {
                outRaf.close();
            }
        }
    }
    
    public static void copyFile(File in, File out) throws IOException {
        
        FileInputStream fis = null;
        FileOutputStream fos = null;
        
        
        try {
        
            if (!out.getAbsoluteFile().getParentFile().exists()) {
                if (!out.getAbsoluteFile().getParentFile().mkdirs()) {
                    throw new IOException("Unable to create directories for destination file '" + out + "'");
                }
            }
            
            fis = new FileInputStream(in);
            fos = new FileOutputStream(out);
            
            // Copies in 1 KB chunks and writes only the len bytes each read returned.
            byte[] buf = new byte[1024];
            int len = 0;
            
            while ((len = fis.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
        } finally {
            if (fis != null) {
                // Close failures are swallowed so they cannot mask an exception from the copy.
                try { fis.close(); } catch (IOException e) {}
            }
            if (fos != null) {
                try { fos.close(); } catch (IOException e) {}
            }
        }
        
    }
    
    
    /**
     * Returns a new File with the specified postFix appended to the name prior
     * to its extension.  If the File has no . in the absoluteName, then the postFix
     * is appended to the end of the File name.
     * @param in A File[example://something/else/abc.123]
     * @param postFix The postFix to append to the File name [e.g., _300d] 
     * @return File A new File whose toString() returns something like [in]_300d.[extension]
     */

    public static File fileWithPostfixedName(File in, String postFix) {
        StringBuffer sb = new StringBuffer(in.getName());
        // Inserts before the last dot of the name only. For example, abc.123 with _300d gives
        // abc_300d.123.
        int dotpos = sb.lastIndexOf(".");
        
        if (dotpos != -1) {
            sb.insert(dotpos, postFix);
        } else {
            sb.append(postFix);
        }
        return new File(in.getParentFile(), sb.toString());
    }
    
    /**
     * <p>
     * Returns the path component of the File with the extension ommitted.
     * For example:
     * </p>
     * <blockquote>
     *   returns "c:/temp/one/two/test"<br/>
     *   for the file, "c:/temp/one/two/test.xml"
     *   
     * </blockquote>
     * 
     * @param in Input File[example://something/else/abc.123]
     * @return String The File without the extension
     */
    public static String pathWithoutExtension(File in) {
        String aPath = in.getPath();
        int index = aPath.lastIndexOf('.');
        // With no dot in the name, the path comes back unchanged, even if a folder's name has one.
        if (index <= aPath.lastIndexOf(File.separatorChar)) {
            return aPath;
        }
        return aPath.substring(0, index);
    }

    /**
     * <p>
     * Returns the name component of the File with a new extension.
     * For example:
     * </p>
     * <blockquote>
     *   returns "test.jpg"<br/>
     *   for the file, "c:/temp/one/two/test.xml"
     *   
     * </blockquote>
     * 
     * @param in Input File[example://something/else/abc.123]
     * @return String The name component of the File with a new extension
     */
    public static String nameWithNewExtension(File in, String newExtension) {
        String aName = in.getName();
        int index = aName.lastIndexOf('.');
        // A name with no dot is returned unchanged, without the new extension.
        if (index == -1) {
            return aName;
        }
        
        // The leading dot on newExtension is optional: both "jpg" and ".jpg" give test.jpg.
        return new StringBuffer(aName.substring(0, index))
            .append((newExtension.charAt(0) == '.') ? newExtension : new StringBuffer(".").append(newExtension).toString())
            .toString(); 
    }

    
    /**
     * Changes the extension of the File by renaming it
     * @param in A File example://something/else/abc.123
     * @param newExtension The new extension
     * @return true if the file was renamed
     */

    public static boolean changeExtension(File in, String newExtension) {

        String basePath = pathWithoutExtension(in);        
        String newPath = new StringBuffer(basePath)
            .append(".")
            .append(newExtension).toString();
        
        // For example, abc.123 with "pdf" is renamed to abc.pdf in the same directory.
        return in.renameTo(new File(newPath));
    }

    /**
     * Returns the extension of the File in, or an empty String if the File has no extension.
     * @param in Any File.
     * @return the lower-cased extension of the File in, or an empty String if the File has no extension.
     * For example, if file is example://something/Docs/Maint/Manual/manual.doc then doc is returned.
     */
    public static String getExtension(File in) {
        return getExtension(in.getName());
    }
    
    public static String getExtension(String fname) {
        
        // Only the text after the last dot counts: archive.tar.gz gives "gz".
        int dotpos = fname.lastIndexOf(".");
        if (dotpos == -1) return "";
        
        return fname.substring(dotpos + 1).toLowerCase();
        
    }
    /**
     * Recurses up the path component parents until fromRoot is found and creates a File,
     * replacing the portion of the path from fromRoot with toRoot.
     * 
     * @param origPath Any File below fromRoot
     * @param fromRoot 
     * @param toRoot
     * @return Location of origPath if fromRoot had been replaced by toRoot
     * 
     * For example:
     *      args:  getTranslatedFile(new File("c:/one/two/three/four"), new File("c:/one/two"), new File("/three"))
     *      produced result: new File("/three/three/four")
     */

    public static File getTranslatedFile(File origPath, File fromRoot, File toRoot) {
        // Walks up from origPath until it equals fromRoot, then rebuilds the names below it onto
        // toRoot. origPath must lie below fromRoot, and the match uses File.equals, so both must
        // be spelled the same way.
        if (origPath.equals(fromRoot)) {
            return toRoot;
        }
        return new File(getTranslatedFile(origPath.getParentFile(), fromRoot, toRoot), origPath.getName());
    }
    
    /**
     * Removes all the files under dir.  If dir is a file this does nothing   
     * @param dir Deletes all the subfiles of dir, dir
     */

    public static void clearDirectory(File dir) {
        clearDirectory(dir, false);
    }
    
    /**
     * Deletes the entries of dir but never dir itself. Subdirectories are emptied first only when
     * recurse is true.
     */
    public static void clearDirectory(File dir, boolean recurse) {
        // Recurse down the directory structure and delete all the files
        File[] files = dir.listFiles();
        // dir is not a directory or cannot be listed, so there is nothing to delete.
        if (files == null) {
            return;
        }
        for (int i=0; i < files.length; i++) {
            File f = files[i];
            
            if (recurse) {
                if (!".".equals(f.getName())
                        && !"..".equals(f.getName())
                        && f.isDirectory()) {
                    clearDirectory(f, recurse);
                }
            }

            // Without recurse, a non-empty subdirectory stays, because File.delete removes only
            // empty directories.
            f.delete();
        }
    }

    public static void clearReadOnly(File f) throws IOException {
        if (!f.canWrite()) {
            // Runs the Windows attrib command to clear the read-only flag, the path as one
            // argument, and waits for it to end.
            try {
                Runtime.getRuntime().exec(new String[] { "attrib", "-r", f.getAbsolutePath() }).waitFor();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new InterruptedIOException("Interrupted while clearing the read-only flag of '" + f + "'");
            }
        }
    }
    
}
