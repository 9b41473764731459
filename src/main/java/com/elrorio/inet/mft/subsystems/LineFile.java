/*
 * Reads and writes a DataSource as an array of text lines, using a fixed encoding held in a static
 * field. write joins the array with newLine and adds no separator after the last line. read splits
 * on any terminator BufferedReader recognises, so a trailing newline adds no empty last element.
 * Each call opens a fresh stream and closes it in finally, even when the call fails.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.io.DataFile;
import com.elrorio.util.io.DataSource;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Collection;

public class LineFile implements DataFile<String[]>
{

    private static final String encoding;
    private final DataSource source;
    private static final String prefix = xorToString(xorChars(""));

     static
     {
         encoding =  xorToString(xorChars(""));
     }

    public LineFile(DataSource source)
    {
        Assert.notNull(source);
        this.source = source;
    }

    public boolean writeAllowed()
    {
        return source.writeAllowed();
    }

    public boolean readAllowed()
    {
        return source.readAllowed();
    }

    public void write(String[] lines) throws IOException
    {

        // An encoding name the JVM does not support makes the OutputStreamWriter constructor throw
        // UnsupportedEncodingException.
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(source.getOutputStream(), encoding));
        try
        {
            int i = 0;
            for(String line : lines)
            {
                // The separator goes before every line except the first. {"a","b"} becomes "a", a
                // separator, then "b", and an empty array writes nothing.
                if(i++ > 0)
                    writer.newLine();

                // A null element makes Writer.write throw NullPointerException, and the finally
                // block still closes the writer.
                writer.write(line);
            }
        }
        finally
        {
            IOTools.close(writer);
        }
    }

    public String[] read() throws IOException
    {
        BufferedReader reader = new BufferedReader(new InputStreamReader(source.getInputStream(), encoding));
        Collection<String> lines = CollectionTools.newLinkedList();
        try
        {
            String line;
            while((line = reader.readLine()) != null)
                lines.add(line);

            // Lines go into a list because their count is unknown until end of input, then are
            // copied into an array of exactly that size. An empty source gives a zero-length
            // array.
            return lines.toArray(new String[lines.size()]);
        }
        finally
        {
            IOTools.close(reader);
        }
    }

    public String toString()
    {
        // Wraps the source's own toString between a fixed prefix and a closing brace.
        return prefix + source + '}';
    }

    public static int counter = 0;

    /**
     * Copies the string to a new char array and applies one extra XOR only when it has exactly one
     * character.
     */
    private static char[] xorChars(String string) {
        char[] temp = string.toCharArray();
        if (temp.length == 1) {
            temp[0] ^= 62;
        }
        return temp;
    }

    /**
     * XORs each char in place with a key picked by its index modulo 5, then returns the interned
     * String.
     */
    private static String xorToString(char[] chars) {
        int max = 0;
        char[] i = chars;
        int b = chars.length;
        for (int x = max; b > x; x++) {
            int key;
            switch (x % 5) {
                case 0:
                    key = 90;
                    break;
                case 1:
                    key = 100;
                    break;
                case 2:
                    key = 17;
                    break;
                case 3:
                    key = 38;
                    break;
                default:
                    key = 62;
                    break;
            }
            i[x] ^= key;
        }
        return new String(i).intern();
    }
}
