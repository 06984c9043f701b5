package com.obteria.ezip;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Writes a zip archive front to back: each entry's local header and data, then on close the
 * central directory and end record.
 */
public class ZipFile extends RandomAccessFile {

    /**
     * Holds ZipEntryRecordInfo objects in add order, which becomes the central directory order.
     */
    ArrayList zipEntries = new ArrayList();

    /**
     * Offsets are ints to match the four-byte zip fields; file positions are cast down to int.
     */
    int nextZipEntryOffset = 0;

    /**
     * The CRC and sizes stay 0 until the entry's data has been written.
     */
    private class ZipEntryRecordInfo {

        int crc = 0;

        int offset = 0;

        int compressedSize = 0;

        int uncompressedSize = 0;

        ZipEntry entry = null;

        public ZipEntryRecordInfo(ZipEntry entry) {
            this.entry = entry;
        }
    }

    /**
     * rights is a RandomAccessFile mode. Writing entries and the central directory needs a
     * writable mode such as "rw".
     */
    public ZipFile(File f, String rights) throws FileNotFoundException {
        super(f, rights);
    }

    public ZipFile(String path, String rights) throws FileNotFoundException {
        this(new File(path), rights);
    }

    /**
     * Thread safe writing of a Zip Entry
     * 
     * @param e
     * @param data
     * @throws IOException
     */
    public synchronized void addZipEntry(ZipEntry e, InputStream data) throws IOException {

        ZipEntryRecordInfo recordInfo = new ZipEntryRecordInfo(e);
        recordInfo.offset = nextZipEntryOffset;

        /*
         * Make sure the file writing goes to where we are pointing in the Zip
         * file record flow
         */
        this.seek(nextZipEntryOffset);

        // One output stream will be fed data, with a crc value
        CRC32OutputStream originalStream = null;
        // The other output stream will be for the modified data
        CRC32OutputStream modifiedStream = null;
        /*
         * The lowest level stream will do the writing to the file
         */
        RAFOutputStream rafOS = new RAFOutputStream(this);

        // Write the header right away
        byte[] headers = getHeaderBytes(recordInfo);
        // The first header carries a zero CRC and zero sizes. It is rewritten later with the same
        // name and extra field, so it has the same length and fits exactly.
        write(headers);

        // Conect anything the entry wants to add...
        modifiedStream = new CRC32OutputStream(rafOS);
        // In this chain, originalStream counts plain bytes, the entry's stream may compress or
        // encrypt, and modifiedStream counts what reaches the file.
        originalStream = new CRC32OutputStream(e.getOutputStream(modifiedStream));

        // Write from the input stream...
        writeStreamContents(data, originalStream);

        // Entry might need to wrap up some things...
        e.finalizeStream();

        // Record the crc and sizes now that the data is written
        recordInfo.crc = (int) originalStream.getCRC();
        // Read after finalizeStream so trailing bytes such as the deflate tail or the MAC are in
        // the compressed size.
        recordInfo.compressedSize = (int) modifiedStream.getCount();
        recordInfo.uncompressedSize = (int) originalStream.getCount();

        // Remember the record info for later in the Central Directory record
        zipEntries.add(recordInfo);

        // Next ZipEntry will start right after we're done
        nextZipEntryOffset = (int) this.getFilePointer();

        // Go back and fix up the record since we know crc/sizes now
        this.seek(recordInfo.offset);
        // Overwrites only the header; the file pointer then sits after it, not at the entry's end.
        headers = getHeaderBytes(recordInfo);
        write(headers);

        // Reset file poiter back to where we were
        this.seek(nextZipEntryOffset);
    }

    private int writeStreamContents(InputStream input, OutputStream output) throws IOException {
        int total = 0;

        final int bufsize = 2048;
        byte[] buf = new byte[bufsize];

        int n = 0;
        // A read into a non-empty buffer returns at least one byte or -1, so the loop ends only at
        // end of stream.
        while ((n = input.read(buf)) > 0) {
            output.write(buf, 0, n);
            total += n;
        }

        // Pushes buffered bytes down before finalizeStream runs.
        output.flush();
        return total;
    }

    private byte[] getHeaderBytes(ZipEntryRecordInfo recordInfo) {

        final int locFixedSize = 30;
        final int locSig = 0x04034b50;

        ZipEntry entry = recordInfo.entry;
        // Name bytes use the platform default charset, so non-ASCII names can differ between
        // platforms.
        byte[] fileName = entry.getFileName().getBytes();
        byte[] xtra = entry.getExtraField();

        // 30 fixed bytes plus name and extra field; "a.txt" with no extra field gives 35.
        byte[] bbuf = new byte[locFixedSize + fileName.length + xtra.length];
        ByteBuffer buf = ByteBuffer.wrap(bbuf);
        buf.order(ByteOrder.LITTLE_ENDIAN);

        buf.putInt(locSig);
        buf.putShort(entry.getVersion());
        buf.putShort((short) entry.getGeneralPurposeFlag());
        buf.putShort(entry.getCompressionMethod());
        buf.putShort(entry.getLastModFileTime());
        buf.putShort(entry.getLastModFileDate());
        buf.putInt(recordInfo.crc);
        buf.putInt(recordInfo.compressedSize);
        buf.putInt(recordInfo.uncompressedSize);
        buf.putShort((short) fileName.length);
        buf.putShort((short) xtra.length);
        buf.put(fileName);
        buf.put(xtra);

        return bbuf;
    }

    @Override
    public void close() throws IOException {
        // The directory goes at the current pointer, which addZipEntry leaves at the end of the
        // last entry. The file is cut after the end record, so an older, longer file leaves nothing
        // behind it.
        this.writeCentralDirectory();
        this.setLength(this.getFilePointer());
        super.close();
    }

    private void writeCentralDirectory() throws IOException {
        // Write central directory
        int centralStart = (int) this.getFilePointer();
        Iterator iter = zipEntries.iterator();
        while (iter.hasNext()) {
            ZipEntryRecordInfo entryInf = (ZipEntryRecordInfo) iter.next();
            byte[] centralBytes = getCentralDirectoryRecordBytes(entryInf);
            this.write(centralBytes);
        }
        // The directory length is the pointer after the records minus centralStart.
        this.write(getEndOfCentralDirectoryBytes(centralStart, (int) this.getFilePointer() - centralStart));
    }

    private byte[] getCentralDirectoryRecordBytes(ZipEntryRecordInfo recordInfo) {
        final int cdrFixedSize = 46;
        final int cdrSig = 0x02014b50;

        ZipEntry entry = recordInfo.entry;
        byte[] fileName = entry.getFileName().getBytes();
        byte[] xtra = entry.getExtraField();
        byte[] fileComment = "".getBytes();

        // 46 fixed bytes plus name, extra field and an empty comment.
        byte[] bbuf = new byte[cdrFixedSize + fileName.length + xtra.length + fileComment.length];
        ByteBuffer buf = ByteBuffer.wrap(bbuf);
        buf.order(ByteOrder.LITTLE_ENDIAN);

        buf.putInt(cdrSig);
        /* Version made by */
        buf.putShort(entry.getVersion());
        /* Version needed to extract */
        buf.putShort(entry.getVersion());
        /* GPLBF - the same as the local header's; no data descriptor is written */
        buf.putShort((short) entry.getGeneralPurposeFlag());
        /* Compression Type */
        buf.putShort(entry.getCompressionMethod());
        /* MTime */
        buf.putShort(entry.getLastModFileTime());
        /* MDate */
        buf.putShort(entry.getLastModFileDate());
        /* CRC */
        buf.putInt(recordInfo.crc);
        /* Compressed Size */
        buf.putInt(recordInfo.compressedSize);
        /* Uncompressed Size */
        buf.putInt(recordInfo.uncompressedSize);
        /* File Name Len */
        buf.putShort((short) fileName.length);
        /* Extra Field Len */
        buf.putShort((short) xtra.length);
        /* File Comment Length */
        buf.putShort((short) fileComment.length);
        /* Disk start */
        buf.putShort((short) 0);
        /* Internal File Attribs */
        buf.putShort((short) 0);
        /* External File Attribs */
        buf.putInt(0);
        /* Data offset */
        buf.putInt(recordInfo.offset);

        buf.put(fileName);
        buf.put(xtra);
        buf.put(fileComment);

        return bbuf;
    }

    private byte[] getEndOfCentralDirectoryBytes(int centralDirOffset, int centralDirLen) {
        // End of central directory record:
        // end of central dir signature 4 bytes (0x06054b50)
        // number of this disk 2 bytes
        // number of the disk with the
        // start of the central directory 2 bytes
        // total number of entries in the
        // central directory on this disk 2 bytes
        // total number of entries in
        // the central directory 2 bytes
        // size of the central directory 4 bytes
        // offset of start of central
        // directory with respect to
        // the starting disk number 4 bytes
        // .ZIP file comment length 2 bytes
        // .ZIP file comment (variable size)
        final int eocdFixedSize = 22;
        final int eocdSig = 0x06054b50;
        // Not supporting multiple disk archives so both disk numbers are always 0
        final short disk = 0;
        final short diskCd = 0;
        byte[] zipComment = "".getBytes();

        byte[] bbuf = new byte[eocdFixedSize + zipComment.length];
        ByteBuffer buf = ByteBuffer.wrap(bbuf);
        buf.order(ByteOrder.LITTLE_ENDIAN);

        buf.putInt(eocdSig);
        buf.putShort(disk);
        buf.putShort(diskCd);
        // There is a single disk, so the entries on this disk and the total are equal; the count
        // is cast to 16 bits.
        buf.putShort((short) zipEntries.size());
        buf.putShort((short) zipEntries.size());
        buf.putInt(centralDirLen);
        buf.putInt(centralDirOffset);
        buf.putShort((short) zipComment.length);
        buf.put(zipComment);

        return bbuf;
    }
}
