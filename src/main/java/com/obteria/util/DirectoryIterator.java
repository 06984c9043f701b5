package com.obteria.util;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * Provides for Iterating through all the files and folders
 * under a given root.  The implementation starts up a Thread
 * which finds files in the directory tree below root.  Files which 
 * are found by the iterator are passed to the files Iterator to be returned 
 * to the user.
 * 
 */
public class DirectoryIterator
        implements Iterator, Runnable {

    Logger log;

    File root; // the location in which to search for files

    File nextF; // the file which may (or may not) be set. It is set when hasNext
    // is called and cleared when next is called.

    File pendingF; // the file which may (or may not) be set. Pending files
    // are files which are ready to be made the nextF.  If a pendingF
    // is found while another is pending, then the iteration waits until 
    // the pending file is moved to nextF before putting another file
    // in pending. 

    BusyFlag pendingFLock;

    /**
     * Signalled when pendingF receives a file or END; the consumer waits on it.
     */
    CondVar pendingFFull;

    /**
     * Signalled when the consumer empties pendingF; the search thread waits on it before
     * depositing again.
     */
    CondVar pendingFEmpty;

    /**
     * Cleared by halt(). The search loops check it before each file and each subdirectory.
     */
    boolean keepRunning;

    FileFilter fileFilter; // The filter used to search only for particular files

    FileFilter directoryFilter; // The filter used to search only for particular directories

    Thread fileSearchThread;
    /**
     * Compared by identity, so a real file named END never ends the iteration.
     */
    static File END = new File("END"); // A pending file which signifies that iterationis complete.

    /*
     * Constructor A creator for the DirectoryIterator. A created/returned
     * DirectoryIterator will always have a new Thread running. This thread
     * should not be killed. A single thread is used for all the files (not one
     * per file).
     */

    public DirectoryIterator(File root, FileFilter filter) {
        // Only files accepted by filter are returned, and every existing subdirectory is descended
        // into.
        this(root, filter, new DirectoryFileFilter());
    }

    public DirectoryIterator(File root) {
        // A null filter lets listFiles return every entry, so all files are returned.
        this(root, null);
    }

    public DirectoryIterator(File root, FileFilter filter, FileFilter directoryFilter) {

        log = Logger.getLogger(DirectoryIterator.class);
        pendingFLock = new BusyFlag();
        pendingFFull = new CondVar(pendingFLock);
        pendingFEmpty = new CondVar(pendingFLock);
        keepRunning = true;
        this.root = root;
        this.fileFilter = filter;
        this.directoryFilter = directoryFilter;

        // Use a daemon thread so that the search thread does not keep
        // the JVM alive when the main thread finishes.
        
        fileSearchThread = new Thread(this, "File Search Thread");
        fileSearchThread.setDaemon(true);
        // Started last, after every field the search thread reads has been set.
        fileSearchThread.start();
    }

    /**
     * Used to stop the thread which enumerates directories.
     */
    public void halt() {

        // Wakes any consumer waiting for a file and interrupts the search thread, which may be
        // blocked waiting for the slot to empty.
        keepRunning = false;
        try {
            pendingFLock.getBusyFlag();
            pendingFFull.cvBroadcast();
            fileSearchThread.interrupt();
        } finally {
            pendingFLock.freeBusyFlag();
        }
    }

    /**
     * @return true if a following element to this Iterator has been found.
     */
    public boolean hasNext() {

        // END is sticky: once it is seen, later calls return false without waiting.
        if (nextF == END)
            return false;

        if (nextF != null)
            return true;

        try {
            // Blocks until the search thread hands over a file or END.
            nextF = getPendingF();
            assert nextF != null;
            if (nextF != END) {
                return true;
            } else
                return false; // no more
        } catch (InterruptedException e) {
        }
        // Reached only when the wait was interrupted; the search is stopped and iteration ends.
        halt(); // hopefully we get an interrupted exception because we've been
        // told to halt...
        return false;
    }

    /**
     * @return the next element to this Iterator and clears the nextF, making
     *  room for the next file.
     */
    public Object next() {
        return nextFile();
    }

    public File nextFile() {

        // Returns null rather than throwing when there are no more files.
        if (!hasNext()) {
            return null;
        }

        File newF = nextF;
        nextF = null;
        return newF;
    }

    public void remove() {
        // Only discards the buffered file; nothing is deleted on disk.
        nextF = null;
    }

    /**
     * This will block until a file is ready to be fetched.
     * 
     * @return a File which was deposited in pendingF by the Thread in which
     *         files are iterated. The File will then be null
     */
    private File getPendingF() throws InterruptedException {

        File newF = END;
        try {
            pendingFLock.getBusyFlag();

            // Wait until the search thread has deposited a file (or END)
            // in pendingF.
            
            while (pendingF == null && pendingF != END) {
                // END is non-null, so a deposited END also ends this wait.
                pendingFFull.cvWait();
            }

            newF = pendingF;
            // Emptying the slot lets the search thread deposit its next file.
            pendingF = null;
            pendingFEmpty.cvSignal();
        } finally {
            pendingFLock.freeBusyFlag();
        }
        return newF;
    }

    /**
     * Recursively iterates through all the files and directories under root and 
     * sets the pendingF variable. This method inculdes a wait for the pendingFEmpty
     * condition variable.
     * 
     * @param root The directory location from which to iterate
     */
    private void runForRoot(File root)
            throws InterruptedException {

        try {
            
            if (log.isDebugEnabled())
                log.debug("Working root " + root);

            if (!root.exists()) {
                log.warn("The specified root (" + root + ") does not exist");
                return;
            }
            
            if (!root.isDirectory()) {
                log.warn("The specified root (" + root + ") is not a directory");
                return;
            }

            // Files are listed first and subdirectories afterwards, so a directory's own files
            // come before anything below it.
            File[] files = root.listFiles(fileFilter);
            

            if (files == null) {
                log
                        .warn("Unable to iterate into "
                                + root
                                + " - Does the directory exist and are there sufficient permissions?");
                return;
            }
            // Sorting gives a path-ordered sequence whatever order the file system lists entries
            // in.
            Arrays.sort(files);

            // Iterate through all the files, and for each one

            for (int i = 0; i < files.length; i++) {
                // Checked before each hand-off, so halt() stops the walk between files.
                if (!keepRunning)
                    return;

                File file = files[i];

                if (log.isDebugEnabled())
                    log.debug("Considering file " + file);
                
                // Skip directories and files which no longer exist
                
                if (file.isDirectory() || !file.exists()) {
                    continue;
                }

                try {
                    // First we need to obtain the lock for the file that is about to be set for pending

                    if (log.isDebugEnabled())
                        log.debug("About to call pendingFLock.getBusyFlag()");
                    
                    pendingFLock.getBusyFlag();

                    // Wait for the pending file to be consumed if there is one, until halt()
                    while (pendingF != null && keepRunning) {
                        // An interrupt from halt() ends this wait; any other is swallowed, so the
                        // file is still handed over once the slot empties.
                        try {
                            if (log.isDebugEnabled()) {
                                log.debug("Waiting for pendingFEmpty (pendingF is now " + pendingF + ")");
                            }
                            pendingFEmpty.cvWait();
                        } catch (InterruptedException e) {
                        }
                    }

                    if (log.isDebugEnabled()) {
                        log.debug("pendingF is now " + pendingF);
                    }
                    
                    // The slot holds a single file, so the search thread is never more than one
                    // file ahead of the consumer.
                    pendingF = file;
                    

                    if (log.isDebugEnabled()) {
                        log.debug("Setting pendingF.  pendingF is now " + pendingF);
                    }
                    
                    // Signal that a file is now pending
                    pendingFFull.cvSignal();
                } finally {
                    
                    if (log.isDebugEnabled()) {
                        log.debug("About to call pendingFLock.freeBusyFlag()");
                    }
                    
                    pendingFLock.freeBusyFlag();
                }
            }

            // A second listing with the directory filter finds the subdirectories to recurse into.
            files = root.listFiles(directoryFilter);

            // If no sub folders can be fetched, there is a possibility that the root was actually a file, or the root
            // did not exist
            if (files != null) {
                
                Arrays.sort(files);
    
                for (int i = 0; i < files.length; i++) {
                    if (!keepRunning)
                        return;
    
                    File file = files[i];
    
                    runForRoot(file);
                }
    
                if (log.isDebugEnabled()) {
                    log.debug("Done with root " + root);
                }
    
            } else {
                log.warn("Attempt to retrieve files under " + root + " failed - this is not a valid folder, or an IO error ocurred");
            }

        } catch (InterruptedException e) {
            // Interrupts propagate so the whole recursion unwinds. Any other failure is logged,
            // and the walk continues with the next sibling.
            throw e;
        } 

        catch (Exception e) {
            log.error("Processing of root '" + root
                    + "' failed.  Unknown exception thrown.", e);
        }
    }

    /**
     * Runs in the background processing the directory structure in search of
     * files to be processed.  When this method is invoked it places each found 
     * file into pendingF in turn and finally places END into pendingF.
     */

    public synchronized void run() {

        try {

            // If halted before this point, the walk is skipped but END is still posted.
            if (keepRunning) {
                runForRoot(root);            
            }

            // pendingFLock is called as the object's mutex and is blocked until it is available.
            try {
                // Waits for the last file to be taken before END replaces it, so no file is lost,
                // unless halt() ended the iteration.
                pendingFLock.getBusyFlag();

                while (pendingF != null && keepRunning) {
                    try {
                        pendingFEmpty.cvWait();
                    } catch (InterruptedException e) {
                    }
                }
            } finally {

                // Setting the pendingF to END. When the iterator finds that pendingF == END then we know all files have been
                // found and processed.
                pendingF = END; 

                // Runs even when the wait above fails, so a consumer blocked in getPendingF always
                // wakes to END.
                pendingFFull.cvSignal();

                pendingFLock.freeBusyFlag();
            }
        } catch (InterruptedException e) {
        }
    }

} // end DirectoryIterator
