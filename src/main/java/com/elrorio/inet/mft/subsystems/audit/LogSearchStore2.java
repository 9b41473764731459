/*
 * Stores saved log searches and their record files on disk, under rootDirectory, then the
 * component name, then subDirectory. Each search name maps to a search file and a record file
 * whose names come from format strings. getSearchFile and getRecordSource create that directory on
 * demand, and childFile rejects names that resolve outside their parent. openRecordSink returns a
 * StreamLogWriter over a record file, and exportSearch later reads the same file back through
 * recordCodec, re-encoding up to a maximum number of records into one string. Failures are mostly
 * rethrown as StoreException. listSearches only logs unreadable files, and deleteSearch does not
 * catch exceptions.
 */
package com.elrorio.inet.mft.subsystems.audit;

import com.elrorio.inet.mft.LogRecord;
import com.elrorio.inet.mft.LogSearch;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.FileTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.io.ByteArrayOutputStream;
import com.elrorio.util.io.ComponentFile;
import com.elrorio.util.io.DataCodec;
import com.elrorio.util.io.DataFile;
import com.elrorio.util.io.DataSource;
import com.elrorio.util.io.FileSource;
import com.elrorio.util.regex.FileMatcherFilter;
import com.elrorio.util.regex.WildcardMatcherFactory;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LogSearchStore2 implements LogSearchStore
{
    private final File rootDirectory;
    private final String subDirectory;
    /**
     * Reads and writes whole LogSearch objects through ComponentFile.
     */
    private final DataCodec<LogSearch> searchCodec;
    /**
     * Used both to read and to write records during export, and handed to each StreamLogWriter.
     */
    private final DataCodec<LogRecord> recordCodec;
    private final Logger logger;

    private static final String[] strings;
    private static final String searchFileFormat;
    private static final String searchFileNameFormat;
    private static final String recordFileNameFormat;
    private static final FileMatcherFilter searchFileFilter;

    /**
     * searchFileFilter is built last because it needs the decoded searchFileFormat pattern.
     */
    static
    {
        searchFileFormat = decodeString(encodeChars(""));
        searchFileNameFormat = decodeString(encodeChars(""));
        recordFileNameFormat = decodeString(encodeChars(""));
        strings = new String[]
        {
            /* [0]  */  decodeString(encodeChars("")),
            /* [1]  */  decodeString(encodeChars("")),
            /* [2]  */  decodeString(encodeChars("")),
            /* [3]  */  decodeString(encodeChars("")),
            /* [4]  */  decodeString(encodeChars("")),
            /* [5]  */  decodeString(encodeChars("")),
            /* [6]  */  decodeString(encodeChars(""))
        };

        searchFileFilter = new FileMatcherFilter(new WildcardMatcherFactory.WildcardMatcher(searchFileFormat));
    }

    /**
     * All four arguments are required; the logger name comes from the decoded table.
     */
    public LogSearchStore2(File rootDirectory, String subDirectory, DataCodec<LogSearch> searchCodec, DataCodec<LogRecord> recordCodec)
    {
        Assert.notNull(rootDirectory);
        this.rootDirectory = rootDirectory;
        Assert.notNull(subDirectory);
        this.subDirectory = subDirectory;
        Assert.notNull(searchCodec);
        this.searchCodec = searchCodec;
        Assert.notNull(recordCodec);
        this.recordCodec = recordCodec;
        this.logger = Logger.getLogger(strings[6]);
    }

    @SuppressWarnings("unused")
    public List<LogSearch> listSearches(String componentName)
    {
        boolean bool = StoreException.verbose;
        File searchDirectory = getSearchDirectory(componentName);
        List<LogSearch> rval = CollectionTools.newLinkedList();

        if (!searchDirectory.exists())
        {
            return rval;
        }

        File[] searchFiles = searchDirectory.listFiles(searchFileFilter);
        if (searchFiles == null)
        {
            return rval;
        }

        for (File searchFile : searchFiles)
        {
            // A file that fails to read is logged and skipped, so one damaged file does not hide
            // the others.
            addSearchFrom(new ComponentFile<LogSearch>(new FileSource(searchFile), searchCodec), rval);

            if (bool)
            {
                break;
            }
        }

        return rval;
    }

    /**
     * A search file that cannot be read becomes NotFoundException. wrapException keeps any
     * StoreException as it is and wraps every other exception.
     */
    public LogSearch getSearch(String componentName, String searchName)
        throws NotFoundException, StoreException
    {
        try
        {
            DataFile<LogSearch> dataFile = getSearchFile(componentName, searchName);
            if (!dataFile.readAllowed())
            {
                throw new NotFoundException();
            }

            return dataFile.read();
        }
        catch(Exception ex)
        {
            throw wrapException(ex);
        }
    }

    public String exportSearch(String componentName, LogSearch search)
        throws StoreException
    {
        try
        {
            // The record file is looked up by the search's name, so it must match the key that was
            // given to openRecordSink.
            return readRecords(search, getRecordSource(componentName, search.getName()));
        }
        catch(Exception ex)
        {
            throw new StoreException(ex);
        }
    }

    public void saveSearch(String componentName, LogSearch search)
        throws StoreException
    {
        try
        {
            // getSearchFile creates the search directory first, so saving works for a new
            // component.
            getSearchFile(componentName, search.getName()).write(search);
        }
        catch(Exception ex)
        {
            throw new StoreException(ex);
        }
    }

    @SuppressWarnings("unused")
    public void deleteSearch(String componentName, String searchName)
    {
        boolean bool = StoreException.verbose;
        File searchDirectory = getSearchDirectory(componentName);
        File searchFileName = childFile(searchDirectory, String.format(searchFileNameFormat, searchName));
        File logFileName = childFile(searchDirectory, String.format(recordFileNameFormat, searchName));
        FileTools.delete(searchFileName, false);
        FileTools.delete(logFileName, false);

        if (bool)
        {
            AbstractEvent.broadcasting ^= true;
        }
    }

    public LogRecordSink openRecordSink(String componentName, String key)
        throws StoreException
    {
        try
        {
            DataSource dataSource = getRecordSource(componentName, key);
            // The key fills the same record file name format that exportSearch uses with a search
            // name.
            return new StreamLogWriter(dataSource.getOutputStream(), recordCodec);
        }
        catch(Exception ex)
        {
            throw new StoreException(ex);
        }
    }

    @Override
    public String toString()
    {
        return strings[4] + rootDirectory + strings[3] + subDirectory + '\'' + strings[2] + searchCodec + strings[5] + recordCodec + '}';
    }

    private void addSearchFrom(DataFile<LogSearch> searchFile, List<LogSearch> searches)
    {
        try
        {
            searches.add(searchFile.read());
        }
        catch(Exception ex)
        {
            logWarning(ex);
        }
    }

    /**
     * The component name is checked by childFile; subDirectory is then joined to the result.
     */
    private File getSearchDirectory(String componentName)
    {
        File componentDirectory = childFile(rootDirectory, componentName);
        return new File(componentDirectory, subDirectory);
    }

    /**
     * Both paths are canonicalised and the child must lie strictly inside the directory. With
     * directory /data, "a" becomes /data/a and is allowed, while "../etc" becomes /etc and is
     * rejected. "." resolves to /data itself, which fails the prefix test.
     */
    private static File childFile(File directory, String name)
    {
        File child = new File(directory, name);
        try
        {
            String base = directory.getCanonicalPath();
            // The trailing separator stops a sibling such as /data2 from passing the prefix test
            // for /data.
            if (!base.endsWith(File.separator))
            {
                base += File.separator;
            }

            if (child.getCanonicalPath().startsWith(base))
            {
                return child;
            }
        }
        catch(IOException ex)
        {
            // If canonicalisation fails, the name is rejected too, with the I/O error as the
            // cause.
            throw new IllegalArgumentException(name, ex);
        }

        throw new IllegalArgumentException(name);
    }

    private DataFile<LogSearch> getSearchFile(String componentName, String searchName)
        throws Exception
    {
        File searchDirectory = getSearchDirectory(componentName);
        ensureDirectory(searchDirectory);
        File searchFile = childFile(searchDirectory, String.format(searchFileNameFormat, searchName));
        return new ComponentFile<LogSearch>(new FileSource(searchFile), searchCodec);
    }

    /**
     * Creates the directory only when it is not already one.
     */
    private void ensureDirectory(File directory)
        throws Exception
    {
        if (!directory.isDirectory())
        {
            FileTools.createDirectory(directory);
        }
    }

    private DataSource getRecordSource(String componentName, String searchName)
        throws Exception
    {
        File searchDirectory = getSearchDirectory(componentName);
        ensureDirectory(searchDirectory);
        File recordFile = childFile(searchDirectory, String.format(recordFileNameFormat, searchName));
        return new FileSource(recordFile);
    }

    /**
     * Copies at most getMaxResultRecords records; zero or less gives an empty result.
     */
    private String readRecords(LogSearch search, DataSource recordSource)
        throws IOException
    {
        boolean bool = StoreException.verbose;
        InputStream inputStream = recordSource.getInputStream();
        ByteArrayOutputStream sink = new ByteArrayOutputStream();
        try
        {
            for (int ix = 0; ix < search.getMaxResultRecords(); ix++)
            {
                LogRecord record = recordCodec.read(inputStream);
                recordCodec.write(record, sink);

                if (bool)
                {
                    break;
                }
            }

            return sink.toString(strings[1]);
        }
        catch(EOFException ex)
        {
            return sink.toString(strings[1]);
        }
        finally
        {
            // The input stream is closed on every path, including parse failures that escape as
            // IOException.
            IOTools.close(inputStream);
        }
    }

    private StoreException wrapException(Exception ex)
    {
        // Avoids double-wrapping exceptions that are already StoreException.
        return ex instanceof StoreException ? (StoreException) ex : new StoreException(ex);
    }

    private void logWarning(Exception exception)
    {
        // Checks the level first, so nothing is passed to the logger when warnings are disabled.
        if (logger.isLoggable(Level.WARNING))
        {
            logger.log(Level.WARNING, strings[0], exception);
        }
    }

    /**
     * Only a one-character input is changed, by XOR with a fixed char.
     */
    private static char[] encodeChars(String strings)
    {
        char[] chars = strings.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= '\'';
        }

        return chars;
    }

    /**
     * XORs each char in place with getKey of its index and interns the result.
     */
    private static String decodeString(char[] chars)
    {
        for (int count = chars.length, ix = 0; count > ix; ix++)
        {
            chars[ix] ^= getKey(ix);
        }

        return new String(chars).intern();
    }

    /**
     * Keys repeat every five positions, with index 4 falling through to the final return.
     */
    private static int getKey(int ix)
    {
        switch(ix%5)
        {
            case 0:
            {
                return 'V';
            }
            case 1:
            {
                return '3';
            }
            case 2:
            {
                return '7';
            }
            case 3:
            {
                return 'D';
            }
        }

        return '\'';
    }
}
