/*
 * Accepts non-directory files whose names end with a given extension, ignoring case.
 */
package com.obteria.util;

import java.io.File;
import java.io.FileFilter;

/**
 * <p>
 * Filters files according to their file extension
 * </p>
 *
 */
public class ExtensionFileFilter implements FileFilter {
    
    private String ext = ".";
    
    public ExtensionFileFilter(String extension) {
        ext = extension.trim().toLowerCase();
        // A missing leading dot is added, so " TIF" becomes ".tif". A blank extension makes charAt
        // throw.
        if (ext.charAt(0) != '.')
            ext = "." + ext;
    }

    public boolean accept(File file) {

        if (file.isDirectory()) 
            return false;
                
        String fname = file.getName();

        return (fname.toLowerCase().endsWith(ext)) 
               ? true 
               : false;
    }
}
