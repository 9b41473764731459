/*
 * Decompresses one gzip file into a directory and can then delete the compressed source. execute
 * calls init to turn the configured strings into File objects, hands them to
 * GzipFileCompressor.decompressTo, deletes the source if deleteSource is set, and formats the
 * result message. Deletion runs only if decompressTo returned without throwing, so a failed
 * decompression leaves the source in place.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.GzipFileCompressor;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;

public class GunzipFileAction extends AbstractAction {
	protected static final String DESCRIPTION;

	protected String file;
	protected String destinationDirectory;
	protected boolean deleteSource;

	/**
	 * Both are null until init runs, and decompressFile and setResultMessage depend on them.
	 */
	protected File source;
	protected File destination;

	private static final String[] STRINGS;

	static {
		String[] strings = new String[2];
		DESCRIPTION = decodeString(prepareChars(""));
		strings[0] = decodeString(prepareChars(""));
		strings[1] = decodeString(prepareChars(""));
		STRINGS = strings;
	}

	public GunzipFileAction() {
		super(STRINGS[1]);
	}

	protected static final PropertyDescriptor[] DESCRIPTORS = {
			new PropertyDescriptor(decodeString(prepareChars("")), new FileField(), true, false),
            new PropertyDescriptor(decodeString(prepareChars("")), new DirectoryField(), true, false),
            new PropertyDescriptor(decodeString(prepareChars("")), new BooleanField(false), false, false),
			TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
			LOG_ACTION_DESCRIPTOR
	};

	@Override
	public PropertyDescriptor[] getPropertyDescriptors() {
		return DESCRIPTORS;
	}

	@Override
	public String getDescription() {
		return DESCRIPTION;
	}

	public void setFile(String file) {
		Assert.isValidString(file);
		this.file = file;
	}

	public void setDestinationDirectory(String destinationDirectory) {
		Assert.isValidString(destinationDirectory);
		this.destinationDirectory = destinationDirectory;
	}

	public void setDeleteSource(boolean deleteSource) {
		this.deleteSource = deleteSource;
	}

	@Override
	protected void execute() throws Exception {
		init();
		decompressFile();
		if (deleteSource) {
			deleteSource();
		}
		setResultMessage();
	}

	protected void init() {
		source = new File(file);
		destination = new File(destinationDirectory);
	}

	protected void decompressFile() throws Exception {
		GzipFileCompressor fileCompressor = new GzipFileCompressor();
		fileCompressor.decompressTo(source, destination);
	}

	protected void deleteSource() {
		// The boolean from File.delete is not checked, so a source that cannot be deleted still
		// leads to the normal result message.
		source.delete();
	}

	protected void setResultMessage() {
		// getAbsolutePath works from the path alone, so this still works after the source has been
		// deleted.
		resultMessage = String.format(STRINGS[0], source.getAbsolutePath());
	}

    /**
     * A one-character source is XORed with 64. Longer ones pass through unchanged.
     */
    private static char[] prepareChars(String source) {
        char[] c = source.toCharArray();
        if (c.length == 1) {
            c[0] ^= 64;
        }

        return c;
    }

    /**
     * Applies a five-position cycle of XOR values to the characters in place and interns the
     * string.
     */
    private static String decodeString(char[] c) {
        for (int i = 0, l = c.length; i < l; i++) {
            c[i] = (char)(c[i] ^ ((i % 5 == 0) ? 46 : (i % 5 == 1) ? 80 : (i % 5 == 2) ? 9 : (i % 5 == 3) ? 102 : 64));
        }

        return new String(c).intern();
    }
}
