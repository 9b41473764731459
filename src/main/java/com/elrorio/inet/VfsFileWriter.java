/*
 * Streams uploaded bytes to an output and records the result in a virtual file store. Each write
 * first passes the store the session's byte count so far, then writes the chunk and adds its
 * length. A failure marks the writer as failed, and later writes are then ignored. close closes
 * the output and then calls finish. When no write failed, finish marks the location created with
 * the total size. finish calls setPermissions with the byte count after a failure, and after a
 * success unless VfsProtocol.listLimit is zero.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.SessionContext;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileStore;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.OutputStream;

public class VfsFileWriter
{

    //region Fields
    private final VirtualFileStore fileSystem;
    private final SessionContext entry;
    private final VirtualFile location;
    private final OutputStream output;
    private final Account account;

    /**
     * Running total of bytes the output accepted. For example, two 4096-byte writes leave it at
     * 8192.
     */
    private long bytesWritten;
    private boolean failed;
    //endregion

    //region Constructor
    public VfsFileWriter(VirtualFileStore fileSystem,
                         SessionContext entry,
                         VirtualFile location,
                         OutputStream output,
                         Account account)
    {
        Assert.notNull(fileSystem);
        this.fileSystem = fileSystem;
        Assert.notNull(entry);
        this.entry = entry;
        Assert.notNull(location);
        this.location = location;
        Assert.notNull(output);
        this.output = output;
        Assert.notNull(account);
        this.account = account;
    }
    //endregion

    //region Public methods
    public void close()
    {
        // The output is closed before finish, so the stream is done before the store records the
        // final size.
        IOTools.close(output);
        finish();
    }

    public void write(byte[] buffer, int length) throws Exception
    {
        // After the first failure, writes return quietly, so only that first exception reaches the
        // caller.
        if (failed)
        {
            return;
        }

        try
        {
            // The store receives the count from before this chunk. The first write passes 0, and a
            // second write after 4096 bytes passes 4096.
            beginWrite();
            output.write(buffer, 0, length);
            // The count is raised only after output.write succeeded, so a chunk that failed is
            // never counted.
            advance(length);
        }
        catch (Exception e)
        {
            failed = true;
            // The flag is set before rethrowing, so later writes skip and the caller still gets
            // the original exception.
            throw e;
        }
    }

    public String toString()
    {
        // Reports every field, including the byte count and the failure flag.
        return strings[6] + fileSystem + strings[3] + entry +
                strings[1] + location + strings[2] + output +
                strings[5] + account + strings[0] + bytesWritten +
                strings[4] + failed + '}';
    }
    //endregion

    //region Functions
    private void beginWrite() throws Exception
    {
        fileSystem.setSessionLimit(entry, bytesWritten);
    }

    private void advance(int length)
    {
        bytesWritten += length;
    }

    private void finish()
    {
        // The created record is only written when no write failed, using the total from advance.
        if (!failed)
        {
            fileSystem.setCreated(entry, location, bytesWritten);
            if (VfsProtocol.listLimit == 0)
            {
                return;
            }
        }


        fileSystem.setPermissions(entry, location, bytesWritten);
    }

    // Prepares an obfuscated string constant for decoding
    private static char[] toChars(String value)
    {
        char[] chars = value.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= 0x2c;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a rotating key
    private static String decode(char[] chars)
    {
        // Each char is XORed with a key chosen by index mod 5. For example, index 5 wraps around
        // to key 36.
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 36;
                    break;
                case 1:
                    key = 61;
                    break;
                case 2:
                    key = 112;
                    break;
                case 3:
                    key = 9;
                    break;
                default:
                    key = 44;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
    //endregion

    private static final String[] strings = {
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars(""))
    };;
}
