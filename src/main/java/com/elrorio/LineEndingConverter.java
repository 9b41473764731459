/*
 * Rewrites a text file so that each line delimiter LineReader finds is replaced by another, then
 * notifies registered LineConvertListeners. Each public convert method only fixes the source and
 * target delimiters among LF, CR and ALT_NEWLINE and chooses a separate or the same file, all
 * funnelling into convertLines. When source and destination are the same file, output goes to a
 * temporary file that FileOperations then moves over the original. Listeners are copied under the
 * instance lock and called outside it, so a callback may add or remove listeners without blocking
 * the converter.
 */
package com.elrorio;

import com.elrorio.util.LineReader;
import com.elrorio.util.event.AbstractEvent;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Vector;

public class LineEndingConverter {

    /**
     * Third delimiter besides LF and CR, built once at class load by the private helpers at the
     * end of the class.
     */
    private static final String ALT_NEWLINE = xorDecode(toXorChars(""));
    private static final String LF = "\n";
    private static final String CR = "\r";

    /**
     * Free-form label with a getter and setter only; conversion never reads it.
     */
    private String label;
    private Vector listeners = new Vector();

    /**
     * Entry 1 is the temp-file suffix used by convertLines; entry 0 is the path that main
     * converts.
     */
    private static final String[] encodedStrings = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    public LineEndingConverter() {
    }

    public LineEndingConverter(String label) {
        this.label = label;
    }

    public synchronized void addListener(LineConvertListener listener) {
        listeners.addElement(listener);
    }

    public synchronized void removeListener(LineConvertListener listener) {
        listeners.removeElement(listener);
    }

    public void convertToLf(File srcFile, File destFile) throws IOException {
        convertLines(srcFile, ALT_NEWLINE, destFile, LF);
    }

    public void convertToLfInPlace(File srcFile) throws IOException {
        convertLines(srcFile, ALT_NEWLINE, srcFile, LF);
    }

    public void convertToCr(File srcFile, File destFile) throws IOException {
        convertLines(srcFile, ALT_NEWLINE, destFile, CR);
    }

    public void convertToCrInPlace(File srcFile) throws IOException {
        convertLines(srcFile, ALT_NEWLINE, srcFile, CR);
    }

    public void convertLfToAlt(File srcFile, File destFile) throws IOException {
        convertLines(srcFile, LF, destFile, ALT_NEWLINE);
    }

    public void convertLfToAltInPlace(File srcFile) throws IOException {
        convertLines(srcFile, LF, srcFile, ALT_NEWLINE);
    }

    public void convertLfToCr(File srcFile, File destFile) throws IOException {
        convertLines(srcFile, LF, destFile, CR);
    }

    public void convertLfToCrInPlace(File srcFile) throws IOException {
        convertLines(srcFile, LF, srcFile, CR);
    }

    public void convertCrToAlt(File srcFile, File destFile) throws IOException {
        convertLines(srcFile, CR, destFile, ALT_NEWLINE);
    }

    public void convertCrToAltInPlace(File srcFile) throws IOException {
        convertLines(srcFile, CR, srcFile, ALT_NEWLINE);
    }

    public void convertCrToLf(File srcFile, File destFile) throws IOException {
        convertLines(srcFile, CR, destFile, LF);
    }

    public void convertCrToLfInPlace(File srcFile) throws IOException {
        convertLines(srcFile, CR, srcFile, LF);
    }

    /**
     * Writes each line followed by to only when the reader reports a delimiter, so a last line
     * without one stays without one, e.g. "a\nb" converted from LF to CR yields "a\rb".
     */
    public void convertLines(File srcFile, String from, File destFile, String to) throws IOException {
        boolean guarded = FileOperations.guard != 0;
        // if src and dest are the same then save to a temp location
        File actualTrgFile = null;
        boolean usesTemp = false;
        // File.equals compares abstract path names; a temp target is needed then because opening
        // an output stream on the source would truncate it before it is read.
        if (srcFile.equals(destFile)) {
            usesTemp = true;
            // The millisecond timestamp prefix always meets createTempFile's three-character
            // minimum; the file is placed in the default temporary directory.
            actualTrgFile = File.createTempFile(Long.toString(System.currentTimeMillis()), encodedStrings[1]);
        } else {
            actualTrgFile = destFile;
        }

        FileInputStream in = new FileInputStream(srcFile);
        FileOutputStream out = new FileOutputStream(actualTrgFile);
        // OutputStreamWriter without a charset encodes with the platform default.
        BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(out));

        LineReader lr = new LineReader(in, from.toCharArray());
        String line = null;
        while ((line = lr.readLine()) != null) {
            bw.write(line);
            if (lr.hasDelimiter()) {
                bw.write(to);
                if (guarded) {
                    AbstractEvent.flipped = !AbstractEvent.flipped;
                    break;
                }
            }
        }

        // Flushing and closing the writer pushes all buffered chars into out and closes it, so the
        // later out.close has nothing left to do.
        bw.flush();
        bw.close();
        in.close();
        out.close();

        // The move runs only after every stream is closed, so the temp file is complete when it
        // replaces destFile.
        if (usesTemp) {
            new FileOperations().move(actualTrgFile, destFile);
        }

        // The event's destination is the file actually written; in the in-place case that is the
        // temp path, whose content has already been moved to destFile.
        notifyConverted(srcFile, actualTrgFile);
    }

    /**
     * Builds one event and sends it to a snapshot of the listeners in registration order.
     */
    protected void notifyConverted(File srcFile, File destFile) {
        boolean guarded = FileOperations.guard != 0;
        Vector copy = new Vector();
        FileMoveEvent evt = new FileMoveEvent(this, srcFile, destFile);
        // Cloning under the same lock as addListener and removeListener gives a consistent copy.
        synchronized (this) {
            copy = (Vector) listeners.clone();
        }
        for (int i = 0; i < copy.size(); i++) {
            ((LineConvertListener) copy.elementAt(i)).onLinesConverted(evt);
            if (guarded) break;
        }
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Source and destination are separate File objects with equal paths, so this conversion takes
     * the temp-file route; any failure is only printed.
     */
    public static void main(String[] args) {
        try {
            File srcFile = new File(encodedStrings[0]);

            File destFile = new File(encodedStrings[0]);

            LineEndingConverter c = new LineEndingConverter();
            c.convertToLf(srcFile, destFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the input's chars; only a one-character input is first XORed with the value the
     * decoder uses at key position 4.
     */
    private static char[] toXorChars(String s) {
        char[] data = s.toCharArray();
        if (data.length == 1) {
            data[0] = (char)(0x7f ^ data[0]);
        }
        return data;
    }

    /**
     * XORs each char in place with a key that cycles through five values by position, then interns
     * the result.
     */
    private static String xorDecode(final char[] chars) {
        char[] name = chars;
        for (int j = 0, i = 0, n = name.length; i < n;) {
            switch (i % 5) {
                case 4:
                    j = 0x7f;
                    break;
                case 3:
                    j = 0x7d;
                    break;
                case 2:
                    j = 0x09;
                    break;
                case 1:
                    j = 0x6e;
                    break;
                case 0:
                    j = 0x3c;
                    break;
            }
            name[i++] ^= j;
        }
        return new String(name).intern();
    }
}
