package com.elrorio.util.tar.ustar;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.Pair;
import com.elrorio.util.Visitable;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.io.DataCodec;
import com.elrorio.util.io.NullOutputStream;
import com.elrorio.util.tar.BlockInputStream;
import com.elrorio.util.tar.BlockOutputStream;
import com.elrorio.util.tar.Checksum;
import com.elrorio.util.tar.DirectoryEntry;
import com.elrorio.util.tar.Entry;
import com.elrorio.util.tar.FileEntry;
import com.elrorio.util.tar.codec.ChecksumCodec;
import com.elrorio.util.tar.codec.NumberCodec;
import com.elrorio.util.tar.codec.PathCodec;
import com.elrorio.util.tar.codec.SizeTimeCodec;
import com.elrorio.util.tar.codec.StringCodec;
import com.elrorio.util.tar.codec.TypeCodec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.CheckedOutputStream;

/**
 * USTAR codec.
 * <p/>
 * This implementation handles only file and directory entries.
 */
public class UstarCodec implements
    DataCodec<Entry>, FileEntry.Handler, DirectoryEntry.Handler {

    /**
     * Block size.
     */
    private static final int BLOCK_SIZE = 512;
/**
 * Magic.
 */
private static final String MAGIC;
/**
     * Version.
     */
    private static final String VERSION;
	/**
     * Name length, in octets.
     */
    private static final int NAME_LENGTH = 100;
	/**
     * Prefix length, in octets.
     */
    private static final int PREFIX_LENGTH = 155;
    /**
	 * Maximum path length supported (NAME + PREFIX).
	 */
    private static final int MAX_PATH_LENGTH = NAME_LENGTH + PREFIX_LENGTH;
    /**
     * Regular file type.
     */
    private static final char FILE_TYPE = '0';
    /**
     * Regular file type (old).
     */
    private static final char OLD_FILE_TYPE = '\0';
    /**
     * Hard link type.
     */
    private static final char HARD_LINK_TYPE = '1';
    /**
     * Symbolic link type.
     */
    private static final char SYMBOLIC_LINK_TYPE = '2';
    /**
     * Character special type.
     */
    private static final char CHARACTER_SPECIAL_TYPE = '3';
    /**
     * Block special type.
     */
    private static final char BLOCK_SPECIAL_TYPE = '4';
    /**
     * Directory type.
     */
    private static final char DIRECTORY_TYPE = '5';
    /**
     * FIFO type.
     */
    private static final char FIFO_TYPE = '6';
    /**
     * Number of milliseconds in a second.
     */
    private static final long TIME_FACTOR = 1000;
/**
 * Name codec.
 */
private final DataCodec<String> nameCodec;
/**
     * Mode codec.
     */
    private final DataCodec<Number> modeCodec;
    /**
     * User ID codec.
     */
    private final DataCodec<Number> userIdCodec;
    /**
     * Group ID codec.
     */
    private final DataCodec<Number> groupIdCodec;
    /**
     * Size codec.
     */
    private final DataCodec<Number> sizeCodec;
    /**
     * Modification time codec.
     */
    private final DataCodec<Number> modificationTimeCodec;
    /**
     * Checksum codec.
     */
    private final DataCodec<Number> checksumCodec;
    /**
     * Type codec.
     */
    private final DataCodec<Character> typeCodec;
    /**
     * Link name codec.
     */
    private final DataCodec<String> linkNameCodec;
/**
 * Magic codec.
 */
private final DataCodec<String> magicCodec;
/**
     * Version codec.
     */
    private final DataCodec<String> versionCodec;
    /**
     * User name codec.
     */
    private final DataCodec<String> userNameCodec;
    /**
     * Group name codec.
     */
    private final DataCodec<String> groupNameCodec;
    /**
     * Device major number codec.
     */
    private final DataCodec<Number> deviceMajorCodec;
    /**
     * Device minor number codec.
     */
    private final DataCodec<Number> deviceMinorCodec;
    /**
     * Prefix codec.
     */
    private final DataCodec<String> prefixCodec;
/**
 * Blank checksum.
 */
private final long blankChecksum;

    /**
     * Logger.
     */
    private final Logger logger;

/**
     * Output stream.
     */
    private OutputStream out;

    /**
     * Creates a new instance.
     *
     * @param nameCodec             name codec
     * @param modeCodec             mode codec
     * @param userIdCodec           user ID codec
     * @param groupIdCodec          group ID codec
     * @param sizeCodec             size codec
     * @param modificationTimeCodec modification time codec
     * @param checksumCodec         checksum codec
     * @param typeCodec             type codec
     * @param linkNameCodec         link name codec
     * @param magicCodec            magic codec
     * @param versionCodec          version codec
     * @param userNameCodec         user name codec
     * @param groupNameCodec        group name codec
     * @param deviceMajorCodec      device major number codec
     * @param deviceMinorCodec      device minor number codec
     * @param prefixCodec           prefix codec
     * @param blankChecksum         blank checksum
     */
    public UstarCodec(final DataCodec<String> nameCodec,
                      final DataCodec<Number> modeCodec,
                      final DataCodec<Number> userIdCodec,
                      final DataCodec<Number> groupIdCodec,
                      final DataCodec<Number> sizeCodec,
                      final DataCodec<Number> modificationTimeCodec,
                      final DataCodec<Number> checksumCodec,
                      final DataCodec<Character> typeCodec,
                      final DataCodec<String> linkNameCodec,
                      final DataCodec<String> magicCodec,
                      final DataCodec<String> versionCodec,
                      final DataCodec<String> userNameCodec,
                      final DataCodec<String> groupNameCodec,
                      final DataCodec<Number> deviceMajorCodec,
                      final DataCodec<Number> deviceMinorCodec,
                      final DataCodec<String> prefixCodec,
                      final long blankChecksum) {
        //check args
        Assert.notNull(nameCodec);
        this.nameCodec = nameCodec;
        Assert.notNull(modeCodec);
        this.modeCodec = modeCodec;
        Assert.notNull(userIdCodec);
        this.userIdCodec = userIdCodec;
        Assert.notNull(groupIdCodec);
        this.groupIdCodec = groupIdCodec;
        Assert.notNull(sizeCodec);
        this.sizeCodec = sizeCodec;
        Assert.notNull(modificationTimeCodec);
        this.modificationTimeCodec = modificationTimeCodec;
        Assert.notNull(checksumCodec);
        this.checksumCodec = checksumCodec;
        Assert.notNull(typeCodec);
        this.typeCodec = typeCodec;
        Assert.notNull(linkNameCodec);
        this.linkNameCodec = linkNameCodec;
        Assert.notNull(magicCodec);
        this.magicCodec = magicCodec;
        Assert.notNull(versionCodec);
        this.versionCodec = versionCodec;
        Assert.notNull(userNameCodec);
        this.userNameCodec = userNameCodec;
        Assert.notNull(groupNameCodec);
        this.groupNameCodec = groupNameCodec;
        Assert.notNull(deviceMajorCodec);
        this.deviceMajorCodec = deviceMajorCodec;
        Assert.notNull(deviceMinorCodec);
        this.deviceMinorCodec = deviceMinorCodec;
        Assert.notNull(prefixCodec);
        this.prefixCodec = prefixCodec;
        //set blank checksum
        this.blankChecksum = blankChecksum;
        //init logger
        this.logger = Logger.getLogger(
            stringTable[0]);
    }

    /** Constructor.
     *
     * @param root root path for the path codecs
     */
    public UstarCodec(final String root) {
        this(
            new PathCodec(NAME_LENGTH, root),
            new NumberCodec(8),
            new NumberCodec(8),
            new NumberCodec(8),
            new SizeTimeCodec(12),
            new SizeTimeCodec(12),
            new ChecksumCodec(8),
            new TypeCodec(),
            new PathCodec(NAME_LENGTH, root),
            new StringCodec(6, stringTable[5]),
            new VersionCodec(2, stringTable[5]),
            new StringCodec(32, stringTable[5]),
            new StringCodec(32, stringTable[5]),
            new NumberCodec(8),
            new NumberCodec(8),
            new PathCodec(PREFIX_LENGTH, root),
            256L
        );
    }

    /**
     * {@inheritDoc}
     */
    public synchronized void write(
        final Entry entry, final OutputStream out) throws IOException {
        try {
            //set out
            this.out = out;
            //write entry
            entry.accept(this);
            //reset out
            this.out = null;
        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    public Entry read(final InputStream stream) throws IOException {
        //read header
        final Header header = readHeader(stream);
        logReadHeader(header);
        //verify checksum
        verifyChecksum(header);
        //produce entry
        return entryForHeader(header, stream);
    }

    /**
     * Handle file entry.
     *
     * @param entry file entry
     * @throws Visitable.VisitorException
     *                              on visitor exceptions
     */
    public void handle(final FileEntry entry) throws Visitable.VisitorException {
        //create block output stream
        final BlockOutputStream blockStream = new BlockOutputStream(
            this.out, false, BLOCK_SIZE);
        try {
            //write header
            final Header header = createHeader(entry);
            logWriteHeader(header);
            writeHeader(header, this.out, true);
            //write data
            IOTools.copy(entry.getInputStream(), blockStream);
        } catch (Exception e) {
            throw new Visitable.VisitorException(e);
        } finally {
            //close input stream
            entry.closeInputStream();
            //close block stream
            IOTools.close(blockStream);
        }
    }

    /**
     * Handle directory entry.
     *
     * @param entry directory entry
     * @throws Visitable.VisitorException
     *                              on visitor exceptions
     */
    public void handle(final DirectoryEntry entry) throws Visitable.VisitorException {
        try {
            //write header
            final Header header = createHeader(entry);
            logWriteHeader(header);
            writeHeader(header, out, true);
        } catch (Exception e) {
            throw new Visitable.VisitorException(e);
        }
    }

    /**
     * Create header for entry.
     *
     * @param entry file entry
     * @return header
     * @throws Exception on errors
     */
    public Header createHeader(final FileEntry entry) throws Exception {
        //split path
        final Pair<String, String> pair = splitPath(
            adjustFilePath(entry.getPath()));
        //return header
        return new Header(pair.getFirst(),
                          entry.getMode(),
                          entry.getUserId(),
                          entry.getGroupId(),
                          entry.getSize(),
                          entry.getModificationTime() / TIME_FACTOR,
                          0L,
                          FILE_TYPE,
                          "",
                          MAGIC,
                          VERSION,
                          entry.getUserName(),
                          entry.getGroupName(),
                          0,
                          0,
                          pair.getSecond());
    }

    /**
     * Create header for entry.
     *
     * @param entry directory entry
     * @return header
     * @throws Exception on errors
     */
    public Header createHeader(final DirectoryEntry entry) throws Exception {
        //split path
        final Pair<String, String> pair = splitPath(
            adjustDirectoryPath(entry.getPath()));
        //return header
        return new Header(pair.getFirst(),
                          entry.getMode(),
                          entry.getUserId(),
                          entry.getGroupId(),
                          0L,
                          entry.getModificationTime() / TIME_FACTOR,
                          0L,
                          DIRECTORY_TYPE,
                          "",
                          MAGIC,
                          VERSION,
                          entry.getUserName(),
                          entry.getGroupName(),
                          0,
                          0,
                          pair.getSecond());
    }

    /**
     * Write block header.
     *
     * @param header       block header
     * @param out          output stream
     * @param withChecksum include checksum in the output?
     * @throws java.io.IOException on errors
     */
    public void writeHeader(final Header header,
                            final OutputStream out,
                            final boolean withChecksum) throws IOException {
        final boolean toggled = VersionCodec.toggled;
        //create header block
        ByteArrayOutputStream temp = new ByteArrayOutputStream(BLOCK_SIZE);
        BlockOutputStream headerStream = new BlockOutputStream(
            temp,
            false,
            BLOCK_SIZE
        );
        //write name
        nameCodec.write(header.getName(), headerStream);
        //write mode
        modeCodec.write(header.getMode(), headerStream);
        //write userId
        userIdCodec.write(header.getUserId(), headerStream);
        //write groupId
        groupIdCodec.write(header.getGroupId(), headerStream);
        //write size
        sizeCodec.write(header.getSize(), headerStream);
        //write time
        modificationTimeCodec.write(header.getModificationTime(), headerStream);
        //write checksum if applicable
        if (withChecksum) {
            checksumCodec.write(computeChecksum(header), headerStream);
        }
        //write type
        typeCodec.write(header.getType(), headerStream);
        //write link name
        linkNameCodec.write(header.getLinkName(), headerStream);
        //write magic
        magicCodec.write(header.getMagic(), headerStream);
        //write version
        versionCodec.write(header.getVersion(), headerStream);
        //write user name
        userNameCodec.write(header.getUserName(), headerStream);
        //write group name
        groupNameCodec.write(header.getGroupName(), headerStream);
        //write device major number
        deviceMajorCodec.write(header.getDeviceMajorNumber(), headerStream);
        //write device minor number
        deviceMinorCodec.write(header.getDeviceMinorNumber(), headerStream);
        //write prefix
        prefixCodec.write(header.getPrefix(), headerStream);
        //close header stream
        IOTools.close(headerStream);
        final byte[] block = temp.toByteArray();
        //log header block
        if (withChecksum) logWriteHeaderBlock(block);
        //write the rest
        out.write(block);
		if(AbstractEvent.flipped) {
			VersionCodec.toggled = !toggled;
		}

    }

    /**
     * Compute checksum for the given block header.
     *
     * @param header block header
     * @return checksum
     * @throws java.io.IOException on errors
     */
    public long computeChecksum(final Header header) throws IOException {
        //create null output stream
        final CheckedOutputStream stream = new CheckedOutputStream(
            new NullOutputStream(), new Checksum());
        //write header
        writeHeader(header, stream, false);
        //return checksum
        return stream.getChecksum().getValue() + blankChecksum;
    }

    /**
     * Read block header.
     *
     * @param stream input stream
     * @return a block header, never null
     * @throws java.io.IOException on errors
     */
    public Header readHeader(final InputStream stream) throws IOException {
        final boolean toggled = VersionCodec.toggled;
		//read whole block
        final byte[] block = new byte[BLOCK_SIZE];
        IOTools.read(block, stream);
        //log block
        logReadHeaderBlock(block);
        //create header stream
        final ByteArrayInputStream headerStream = new ByteArrayInputStream(
            block);
        //read name
        final String name = nameCodec.read(headerStream);
        //if we can't read the name, we've read an empty block
        if (0 == name.length()) {
            //log assuming EOF condition
            logAssumingEOF();
            //read the following empty block
            IOTools.read(block, stream);
            //throw an EOF exception
            throw new EOFException();
        }
        //read mode
        final int mode = modeCodec.read(headerStream).intValue();
        //read userId
        final int userId = userIdCodec.read(headerStream).intValue();
        //read groupId
        final int groupId = groupIdCodec.read(headerStream).intValue();
        //read size
        final long size = sizeCodec.read(headerStream).longValue();
        //read time
        final long modificationTime = modificationTimeCodec.read(headerStream).
            longValue();
        //read checksum
        final long checksum = checksumCodec.read(headerStream).longValue();
        //read type
        final char type = typeCodec.read(headerStream);
        //read link name
        final String linkName = linkNameCodec.read(headerStream);
        //read magic
        final String magic = magicCodec.read(headerStream);
        //read version
        final String version = versionCodec.read(headerStream);
        //read user name
        final String userName = userNameCodec.read(headerStream);
        //read group name
        final String groupName = groupNameCodec.read(headerStream);
        //read device major number
        final int deviceMajorNumber = deviceMajorCodec.read(headerStream).
            intValue();
        //read device minor number
        final int deviceMinorNumber = deviceMinorCodec.read(headerStream).
            intValue();
        //read prefix
        final String prefix = prefixCodec.read(headerStream);
        final Header header = new Header(name,
                                         mode,
                                         userId,
                                         groupId,
                                         size,
                                         modificationTime,
                                         checksum,
                                         type,
                                         linkName,
                                         magic,
                                         version,
                                         userName,
                                         groupName,
                                         deviceMajorNumber,
                                         deviceMinorNumber,
                                         prefix);

		if(toggled) {
			AbstractEvent.flipped = !AbstractEvent.flipped;
		}

		return header;
    }

    /**
     * Compute checksum for block header and compare with the block header
     * checksum.
     *
     * @param header block header
     * @throws java.io.IOException on errors
     */
    public void verifyChecksum(final Header header) throws IOException {
        //compute checksum
        final long computedChecksum = computeChecksum(header);
        //get checksum
        final long checksum = header.getChecksum();
        //compare checksum
        if (computedChecksum != checksum) {
            throw new IOException(String.format(
                stringTable[6],
                computedChecksum, checksum));
        }
    }

    /**
     * Produce contents for a given header.
     *
     * @param header header
     * @param stream header data input stream
     * @return contents, never null
     */
    public Entry entryForHeader(final Header header,
                                final InputStream stream) {
        //get type
        final char type = header.getType();
        //get path
        final String path = combinePath(header);
        //is it a directory?
        if (DIRECTORY_TYPE == type ||
            (path.endsWith("/") &&
             (OLD_FILE_TYPE == type || FIFO_TYPE == type))) {
            return createDirectoryEntry(header, path);
        }
        //it's a regular file
        return createFileEntry(header, stream, path);
    }

    /**
     * Create directory entry.
     *
     * @param header block header
     * @param path   path
     * @return a directory entry.
     */
    public Entry createDirectoryEntry(final Header header, final String path) {
        //create local file entry
        return new DirectoryEntry(
            path,
            header.getMode(),
            header.getUserId(),
            header.getUserName(),
            header.getGroupId(),
            header.getGroupName(),
            header.getModificationTime() * TIME_FACTOR
        );
    }

    /**
     * Create file entry.
     *
     * @param header block header
     * @param stream header data input stream
     * @param path   path
     * @return a file entry.
     */
    public Entry createFileEntry(final Header header,
                                 final InputStream stream,
                                 final String path) {
        //create local file entry
        return new FileEntry(
            path,
            header.getMode(),
            header.getUserId(),
            header.getUserName(),
            header.getGroupId(),
            header.getGroupName(),
            header.getModificationTime() * TIME_FACTOR,
            header.getSize(),
            new BlockInputStream(stream, header.getSize(), false, BLOCK_SIZE)
        );
    }

    /**
     * Split a path into a name and prefix pair.
     * <p/>
     * If the path fits, its contents will be in the name after the call; the
     * prefix will be empty.
     * <p/>
     * If the path doesn't fit, the name will contain its last
     * {@code NAME_LENGTH} characters. The prefix will contain the
     * remaining portion of the path.
     *
     * @param path path to split
     * @return a pair, first is the name, second is the prefix
     * @throws Exception on errors
     */
    public Pair<String, String> splitPath(final String path) throws Exception {
        //ensure path length is supported
        assertPathSupported(path);
        //try to fit path in name
        return path.length() < NAME_LENGTH ? Pair.pair(
            path, "") :
            Pair.pair(
                path.substring(path.length() - NAME_LENGTH),
                path.substring(0, path.length() - NAME_LENGTH));
    }

    /**
     * Combine name and prefix to form a path.
     *
     * @param header block header
     * @return a path, never null
     */
    public String combinePath(final Header header) {
        //combine prefix and name
        return header.getPrefix() +
               header.getName();
    }

    /**
     * Adjust directory path ensuring that it contains only '/' as separator and
     * ends with '/'.
     *
     * @param path path to adjust
     * @return adjusted path, never null
     */
    public String adjustDirectoryPath(final String path) {
        //make sure backslashes are converted to slashes
        final String name = path.replace('\\', '/');
        //does it end with slash?
        return name.endsWith("/") ? name
                                  : name + '/';
    }

    /**
     * Adjust regular file path ensuring that it contains only '/' as separator
     * and doesn't end with '/'.
     *
     * @param path path to adjust
     * @return adjusted path, never null
     */
    public String adjustFilePath(String path) {
        //make sure backslashes are converted to slashes
        final String name = path.replace('\\', '/');
        //does it end with slash?
        return name.endsWith("/") ? name.substring(0,
                                                   name.length() - 1)
                                  : name;
    }

    /**
     * Assert the given path is supported.
     *
     * @param path path to check
     * @throws Exception on errors
     */
    protected void assertPathSupported(String path) throws Exception {
        //the path must fit in name plus prefix
        if (path.length() > MAX_PATH_LENGTH) {
            throw new Exception(
                String.format(stringTable[1], MAX_PATH_LENGTH));
        }
    }

    /**
     * Log that we're writing a new header (at the beginning of the body).
     *
     * @param header header being written
     */
    protected void logWriteHeader(final Header header) {
        //fast condition
        if (!logger.isLoggable(Level.FINE)) {
            return;
        }
        //log
        logger.log(Level.FINE,
                   stringTable[8] + header);
    }

    /**
     * Log that we've written an entire header block.
     *
     * @param block header block being written
     */
    protected void logWriteHeaderBlock(final byte[] block) {
        //fast condition
        if (!logger.isLoggable(Level.FINER)) {
            return;
        }
        //log
        logger.log(Level.FINER,
                   stringTable[7] + Arrays.
                       toString(block));
    }

    /**
     * Log that we've read an entire header block.
     *
     * @param block header block read
     */
    protected void logReadHeaderBlock(final byte[] block) {
        //fast condition
        if (!logger.isLoggable(Level.FINER)) {
            return;
        }
        //log
        logger.log(Level.FINER,
                   stringTable[2] + Arrays.
                       toString(block));
    }

    /**
     * Log that we've read an header.
     *
     * @param header header read
     */
    protected void logReadHeader(final Header header) {
        //fast condition
        if (!logger.isLoggable(Level.FINE)) {
            return;
        }
        //log
        logger.log(Level.FINE,
                   stringTable[3] + header);
    }

    /**
     * Log that we've have an EOF condition.
     */
    protected void logAssumingEOF() {
        //fast condition
        if (!logger.isLoggable(Level.FINE)) {
            return;
        }
        //log
        logger.log(Level.FINE, stringTable[4]);
    }

/**
     * The string table.
     */
    private static final String[] stringTable;

    static {
        MAGIC = decipher(
            toCharArray("")
        );
        VERSION = decipher(
            toCharArray("")
        );
        stringTable = new String[9];
        stringTable[0] = decipher(
            toCharArray("")
        );
        stringTable[1] = decipher(
            toCharArray("")
        );
        stringTable[2] = decipher(
            toCharArray("")
        );
        stringTable[3] = decipher(
            toCharArray("")
        );
        stringTable[4] = decipher(
            toCharArray("")
        );
        stringTable[5] = decipher(
            toCharArray("")
        );
        stringTable[6] = decipher(
            toCharArray("")
        );
        stringTable[7] = decipher(
            toCharArray("")
        );
        stringTable[8] = decipher(
            toCharArray("")
        );
    }

    /**
     * Converts an encoded string to characters, pre-masking single-character input.
     */
private static char[] toCharArray(final String s) {
        final char[] characters = s.toCharArray();
        if (1 == characters.length) {
            characters[0] ^= 'I';
        }
        return characters;
    }

    /**
     * Decodes characters with a repeating five-value XOR key.
     */
    private static String decipher(final char[] characters) {
        for (int i = 0, limit = characters.length; limit > i; ++i) {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 24;
                    break;
                case 1:
                    key = 78;
                    break;
                case 2:
                    key = 95;
                    break;
                case 3:
                    key = 73;
                    break;
                default:
                    key = 73;
                    break;
            }
            characters[i] ^= key;
        }
        return new String(characters).intern();
    }
}
