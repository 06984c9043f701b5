package com.obteria.ezip;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * A replacement for the RandomAccessFile - allowing files to span over more than
 * one actual file on the file system.  There is nothing to make this class
 * specifically for Zip - it would be usable for any situation that requires
 * files to span over multiple files.
 * 
 * The actual files that contain the data are named MyFile, MyFile.1, MyFile.2 etc.
 *
 * The SpanningRandomAccessFile is implemented using real RandomAccessFiles.
 */
public class SpanningRandomAccessFile {
	private long maxSpanSize = -1;
	private File root;
	private String fname;
	private boolean createMode = true;
	private boolean isClosed = false;
	/**
	 * Virtual position across all spans, not the position inside the current span file.
	 */
	private long currentFilePointer;
	private ArrayList files = new ArrayList();
	private int currentSpanNumber = -1;
	private RandomAccessFile currentReadWriteFile;
	private SpanFile currentSpanFile;
	
	private class SpanFile extends File {
		private static final long serialVersionUID = 1L;
		/**
		 * Offset in the combined virtual file at which this span begins.
		 */
		long virtualStart = -1;
		/**
		 * -1 while the span may still grow; set once when the next span is created.
		 */
		long virtualLength = -1;
		
		public SpanFile(File parent, String child, long virtualStart) throws IOException {
			super(parent, child);
			this.virtualStart = virtualStart;
		}
		
		/**
		 * If this SpanFile is frozen we can no longer increase its length.
		 * A SpanFile will be frozen when the next span is created.
		 */
		public boolean isFrozen() {
			if(virtualLength!=-1) {
				return true;
			}
			return false;
		}
		
		/**
		 * Once this length is freezed calls to length() will always return
		 * the current length at the time of the freezeLength() call. 
		 */
		public void freezeLength() throws IOException {
			if(virtualLength!=-1) {
				throw new IOException("Illegal call to freezeLength() - you can only call freezeLength() once");
			}
			virtualLength = length();
		}
		
		public long getVirtualStart() {
			return virtualStart;
		}
		
		/**
		 * If the underlying file has not been frozen then this is the
		 * same as super.length(), if there is a frozen length then
		 * that is the length we return.
		 */
		public long length() {
			return (virtualLength==-1)?super.length():virtualLength;
		}
	}
	
	public SpanningRandomAccessFile(File outfile, long spanSize, boolean createMode) throws IOException {
		this.maxSpanSize = spanSize;
		this.root = outfile.getAbsoluteFile().getParentFile();
		this.fname = outfile.getName();
		this.createMode = createMode;
		
		if(!createMode) {
			throw new IOException("Reading of spanned files not implemented");
		}
		
		if(!root.exists()) {
			throw new IOException("Specified root "+root+" does not exist");
		}
		
		// Creates and opens the first span, which carries the plain file name.
		moveToSpan(0);
	}
	
	public Iterator getSpannedFiles() {
		return files.iterator();
	}
	
	public long getFilePointer() {
		return currentFilePointer;
	}
	
	public long getCurrentSpanFilePointer() throws IOException {
		checkClosed();
		// Position local to the current span file, unlike getFilePointer().
		return currentReadWriteFile.getFilePointer();
	}
	
	public long length() {
		SpanFile tailSpanFile = getLastSpanFile();
		// Virtual start of the last span plus its current length; 0 only if no span exists yet.
		return (tailSpanFile==null)?0:tailSpanFile.getVirtualStart()+tailSpanFile.length();
	}
	
	public void seek(long offset) throws IOException {
		checkClosed();
		if(offset < 0) {
			throw new IOException("Negative offset not allowed in seek() call for "+this);
		}
	
		// getSpanNumberForOffset falls back to the last span, so seeking never creates a new span.
		if(!spanFileContainsOffset(currentSpanFile, offset)) {
			int spanNum = getSpanNumberForOffset(offset);
			moveToSpan(spanNum);
		} 
		
		// An offset landing in the growing last span may extend it, but not beyond maxSpanSize.
		if(offset - currentSpanFile.getVirtualStart() > maxSpanSize) {
			throw new IOException("Illegal attempt to seek past maximum allowed span size in "+currentSpanFile);
		}
		
		long localOffset = offset - currentSpanFile.getVirtualStart();
		currentReadWriteFile.seek(localOffset);
		currentFilePointer = offset;
	}
	
	public void writeKeepTogether(byte[] data, int off, int len) throws IOException {
		checkClosed();
		if(len > maxSpanSize) {
			throw new IOException("Illegal attempt to write a 'keep together' block of data larger than the allowed span size");
		}
		
		// The block is never split: if it doesn't fit, the rest of this span stays unused and the
		// whole block goes into the next span.
		if(spaceRemaining() < len) {
			moveToNextSpan();
		}
		
		writeToCurrent(data, off, len);
		currentFilePointer+=len;
	}
	
	public void writeKeepTogether(byte[] data) throws IOException {
		writeKeepTogether(data, 0, data.length);
	}
	
	private void checkClosed() throws IOException {
		if(isClosed) {
			throw new IOException(this+" is closed - operation not permitted");
		}
	}
	
	
	private void writeToCurrent(byte[] data, int off, int len) throws IOException {
		// Kept so a retried write restarts at the same position instead of after a partial write.
		long pos = currentReadWriteFile.getFilePointer();
		int retryCount = 3;
		
		while(retryCount>0) {
			try {
				currentReadWriteFile.write(data, off, len);
				retryCount = 0;	
			} catch (IOException ioe) {
				/* Writes failing with "Incorrect function" are retried a limited number of times */
				if(ioe.getMessage().indexOf("Incorrect function")!=-1) {
					retryCount--;
					/* Reset pointer to where it was before attempting recovery */
					currentReadWriteFile.seek(pos);
					if(retryCount==0) {
						/* no more retries, bail ... */
						throw ioe;
					}
					try {
						/* wait a tad then retry ... */
						Thread.sleep(500);
					} catch (InterruptedException ie) { /* ignored */}
					
				} else {
					throw ioe;
				}
			}
		}
	}
	
	public void write(byte[] data, int off, int len) throws IOException {
		checkClosed();
			
		long spaceRem = spaceRemaining();
		// Example: maxSpanSize 100, span pointer 90, len 25 writes 10 bytes here, moves on, then
		// writes the remaining 15 in the next span.
		while(spaceRem  < len) {
			/* Will not all fit ... so write some, move to next span and write the rest ... */
			writeToCurrent(data, off, (int)spaceRem);
			moveToNextSpan();
			
			off+=spaceRem;
			len-=spaceRem;
			
			currentFilePointer+=spaceRem;
			
			spaceRem = spaceRemaining();
		}
		
		/* It all fits ... */
		if(len > 0) {
			writeToCurrent(data, off, len);
			currentFilePointer+=len;
		}
	}
	
	public void write(byte[] data) throws IOException {
		write(data, 0, data.length);
	}
	
	/**
	 * One buffer shared by every write(int) call, so an instance must not be written from several
	 * threads at once.
	 */
	private final byte[] singleByte = new byte[1];
	public void write(int val) throws IOException {
		singleByte[0]=(byte)val;
		this.write(singleByte);
	}
	
	public void close() throws IOException {
		// Repeated close calls, including the one from finalize, do nothing.
		if(isClosed) {
			return;
		}
		
		currentReadWriteFile.close();
		currentReadWriteFile = null;
		currentSpanFile =null;
		currentSpanNumber=-1;
		isClosed = true;
	}
	
	/**
	 * @return The space left in the current span.
	 */
	private long spaceRemaining() throws IOException {
		// Measured from the current span file's pointer, not its length, so it depends on where
		// the last seek left off.
		return maxSpanSize - currentReadWriteFile.getFilePointer();
	}
	
	private boolean spanFileContainsOffset(SpanFile sf, long offset) {
		if(offset < sf.getVirtualStart()) {
			return false;
		}
		
		// The last, unfrozen span accepts every offset from its start onwards.
		if(!sf.isFrozen()) {
			return true;
		}
		
		if(offset - sf.getVirtualStart() < sf.length()) {
			return true;
		} 
		return false;
	}
	
	private int getSpanNumberForOffset(long offset) {			
		int spanFileCount = files.size();
		// The last span is excluded from the loop because it is the default result; assumes at
		// least one span exists.
		for(int i = 0 ; i < spanFileCount -1; i++) {
			SpanFile sf = (SpanFile)files.get(i);
			if(spanFileContainsOffset(sf, offset)) {
				return i;
			}
		}

		/* If we get here offset must be in the last span file ... */
		return spanFileCount-1;
	}
	
	private SpanFile getLastSpanFile() {
		if(files.size()==0) {
			return null;
		}
		return (SpanFile)files.get(files.size()-1);
	}
	
	private int createNextSpan() throws IOException {
		SpanFile tailSpanFile = getLastSpanFile();
		if(tailSpanFile!=null) {
			// Must be frozen before the new span is added, because length() reads the last span to
			// compute where the new span starts.
			tailSpanFile.freezeLength();
		}
		long nextSpanVirtualOffset = this.length();

		SpanFile nextSpanFile = new SpanFile(root, getSpanFileName(files.size()), nextSpanVirtualOffset);

		files.add(nextSpanFile);
		return files.size()-1;
	}
	
	private void moveToSpan(int spanNumber) throws IOException {
		if(spanNumber == currentSpanNumber) {
			/* no move required */
			return;
		}
		if(currentReadWriteFile!=null) {
			// Only one span file is held open at a time.
			currentReadWriteFile.close();
		}
		
		if(spanNumber>=files.size()) {
			int newSpanNumber = createNextSpan();
			
			// A span can only be created if it directly follows the current last one.
			if(newSpanNumber != spanNumber) {
				throw new IOException("Request to move to span "+spanNumber+" failed - that span does not exist and can not be created because it would not be the last span.");
			}
		}
		
		currentSpanNumber = spanNumber;
		currentSpanFile = (SpanFile)files.get(currentSpanNumber);
		// "rw" creates the span file if it does not exist yet.
		currentReadWriteFile = new RandomAccessFile(currentSpanFile, "rw");	
	}
	
	private void moveToNextSpan() throws IOException {
		moveToSpan(currentSpanNumber+1);
	}
	
	/**
	 * Span 0 gets the plain name, span n gets name.n.
	 */
	private String getSpanFileName(int spanNum) {
		if(spanNum > 0) {
			return fname+"."+spanNum;
		}
		
		return fname;
	}
	
	protected void finalize() throws Throwable {
		close(); /* Close if it's necessary */
	}

	public int getCurrentSpanNumber() throws IOException {
		checkClosed();
		return currentSpanNumber;
	}

	public int getSpanCount()  {
		return files.size();
	}

	public boolean isRoomInCurrentSpanFor(byte[] data) throws IOException {
		// Requires strictly more room than data.length, so an exact fit returns false.
		if(this.spaceRemaining() > data.length) {
			return true;
		}
		return false;
	}
	
	public String toString() {
		return root.toString()+"/"+fname;
	}
	
	public boolean isClosed() {
		return isClosed;
	}
}
