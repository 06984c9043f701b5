/*
 * Base description of one archive member: it holds the name and supplies the header fields, which
 * are version, flags, compression method, DOS time and date, and the extra field. It joins the
 * write path through getOutputStream, which may wrap the sink, and finalizeStream, which must
 * follow once all data is written. Subclasses override these to add compression or encryption.
 */
package com.obteria.ezip;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;

public class ZipEntry {

    String fileName = "unknown";

    private OutputStream out;

    public ZipEntry(String fileName) {
        this.fileName = fileName;
    }

    protected OutputStream getOutputStream(OutputStream out) throws IOException {
        this.out = out;
        return out;
    }

    /**
     * Needs a prior getOutputStream call, since it closes the very stream that call received.
     */
    protected void finalizeStream() throws IOException {
        out.close();
    }

    public short getVersion() {
        return 20;
    }

    public int getGeneralPurposeFlag() {
        return 0;
    }

    public short getCompressionMethod() {
        return 0;
    }

    /**
     * Each call reads the current clock, so two calls may return different values.
     */
    public short getLastModFileTime() {
        return getMSDosTimeFromJavaDate(new Date());
    }

    public short getLastModFileDate() {
        return getMSDosDateFromJavaDate(new Date());
    }

    protected static short getMSDosTimeFromJavaDate(Date d) {

        Calendar cal = Calendar.getInstance();
        cal.setTime(d);

        short sec = (short) cal.get(Calendar.SECOND);
        short min = (short) cal.get(Calendar.MINUTE);
        short hour = (short) cal.get(Calendar.HOUR_OF_DAY);

        // Seconds are halved for two-second resolution, so 13:45:31 packs as 13<<11 | 45<<5 | 15 =
        // 28079.
        return (short) ((hour << 11) | (min << 5) | (sec / 2));
    }

    protected static short getMSDosDateFromJavaDate(Date d) {

        Calendar cal = Calendar.getInstance();
        cal.setTime(d);

        // MS DOS Dates have quirk of starting the year count at 1980
        short year = (short) (cal.get(Calendar.YEAR) - 1980);
        // Calendar months start at 0 and DOS months at 1.
        short month = (short) (cal.get(Calendar.MONTH) + 1);
        short day = (short) cal.get(Calendar.DAY_OF_MONTH);

        return (short) ((year << 9) | (month << 5) | day);

    }

    public byte[] getExtraField() {
        return new byte[0];
    }

    public String getFileName() {
        return fileName;
    }
}
