package com.obteria.util;

import java.io.File;
import java.io.FileFilter;

/**
 * A FileFilter which accepts only existing directories
 *
 */
public class DirectoryFileFilter implements FileFilter {

    
    /**
     * Accepts only existing directories. This is the default directory filter of
     * DirectoryIterator.
     */
    public boolean accept(File file) {
        if (file.exists() && file.isDirectory()) {
            return true;
        }
        return false;
    }

}
