package com.obteria.util;

import java.io.File;
import java.io.FileFilter;

/**
 * <p>
 * Accepts only files which exist and are not directories
 * </p>
 *
 */

public class FileExistsFileFilter implements FileFilter {

    public FileExistsFileFilter() {
    }

    public boolean accept(File f) {
        
        if (!f.exists())
            return false;
        
        // Existing directories and other non-regular entries are rejected.
        if (f.isFile())
            return true;
        
        return false;
    }

}
