package com.obteria.tiffutil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashSet;
import java.util.Set;

/**
 * Reads TIFF structure through a RandomAccessFile. The byte order is taken from the header once,
 * at construction, and used by every later read.
 */
public class TIFFFile extends RandomAccessFile {
    
    transient ByteOrder byteOrder = null;
    /**
     * Scratch buffer shared by every read. Each read fills it from the given position and decodes
     * from its start.
     */
    transient byte[] buf = new byte[10];

    public TIFFFile(File file, String mode) throws FileNotFoundException,
            InvalidTIFFException {
        super(file, mode);
        // A file that is no TIFF is closed before the exception leaves the constructor.
        try {
            byteOrder = getByteOrder();
        } catch (InvalidTIFFException e) {
            try {
                close();
            } catch (IOException closeFailure) {
            }
            throw e;
        }
    }
    
    /**
     * The header starts with two order bytes, "II" for little endian (anything else is taken as
     * big endian), followed by the short 42.
     */
    private ByteOrder getByteOrder() throws InvalidTIFFException { 
        boolean isLittle = false;
        try {
            seek(0);
            read(buf);
            ByteBuffer bbuf = ByteBuffer.wrap(buf);

            // Check to see if the byte ordering is little
            // endian or big endian
            if (bbuf.get() == 'I' && bbuf.get() == 'I')
                isLittle = true;

            byteOrder = isLittle ? ByteOrder.LITTLE_ENDIAN
                    : ByteOrder.BIG_ENDIAN;

            // Apply the byte order and check the TIFF magic number (42)
            // located 2 bytes from the beginning of the file
            bbuf.order(byteOrder);
            // An absolute index is used, so the check does not depend on how many relative gets
            // ran above. For example, the bytes 2A 00 read little endian give 42.
            if (bbuf.getShort(2) != 42)
                throw new InvalidTIFFException(this
                        + " is not a valid TIFF file");
            
            return byteOrder;
        } catch (FileNotFoundException e) {
            throw new InvalidTIFFException(e);
        } catch (IOException e) {
            throw new InvalidTIFFException(e);
        }
    }
    
    /**
     * Moves the file pointer to pos, so callers cannot rely on where the pointer was before. Fewer
     * bytes than the value needs throw.
     */
    public short readShort(long pos) throws InvalidTIFFException {
        try {
            seek(pos);
            if (read(buf) < 2)
                throw new InvalidTIFFException("Unable to read 2 bytes at " + pos);
            ByteBuffer bbuf = ByteBuffer.wrap(buf);
            bbuf.order(byteOrder);
            return bbuf.getShort();
        } catch (IOException e) {
            throw new InvalidTIFFException("Unable to read file", e);
        }
    }

    public int readInt(long pos) throws InvalidTIFFException {
        try {
            seek(pos);
            if (read(buf) < 4)
                throw new InvalidTIFFException("Unable to read 4 bytes at " + pos);
            ByteBuffer bbuf = ByteBuffer.wrap(buf);
            bbuf.order(byteOrder);
            return bbuf.getInt();
        } catch (IOException e) {
            throw new InvalidTIFFException("Unable to read file", e);
        }
    }
    
    /**
     * Follows the IFD chain from the offset stored at byte 4 and counts one page per IFD until a
     * next offset of 0.
     */
    public int getPageCount() throws InvalidTIFFException {

        int page = 0;
        long nextIFDPointer = 4; // the IFD pointer located immediately after the header bytes
        long pos = 0;

        long fileLength;
        try {
            fileLength = length();
        } catch (IOException e) {
            throw new InvalidTIFFException("Unable to read file", e);
        }
        Set visitedIFDs = new HashSet();

        pos = readInt(nextIFDPointer);
        int numTagLibEntries = 0;
        while (pos != 0) { // A value of 0 here means this page is the last page in the file
            // Rejects an offset whose 2-byte entry count would lie beyond the end of the file.
            if (pos < 0 || pos + 2 > fileLength)
                throw new InvalidTIFFException("IFD offset " + pos
                        + " lies outside the file");
            // A repeated offset means the chain is cyclic, which would otherwise loop forever.
            if (!visitedIFDs.add(new Long(pos)))
                throw new InvalidTIFFException("IFD offset " + pos
                        + " is referenced more than once");
            page++;

            // Determine how many tag library entries this IFD has.
            // This is the short located at the start of the IFD
            numTagLibEntries = readShort(pos);
            // An empty IFD is treated as an error rather than counted as a page.
            if (numTagLibEntries == 0)
                throw new InvalidTIFFException("Tag library has 0 entries");

            // Skip the entries in the tag library (12 bytes each) and the
            // 2 byte entry count to reach the pointer to the next IFD
            nextIFDPointer = pos
                    + (numTagLibEntries * 12)
                    + 2;

            // For example, an IFD at 8 with 10 entries puts the next offset at 8 + 2 + 10*12 =
            // 130.
            pos = readInt(nextIFDPointer);
        }
        
        return page;
    }    

}
