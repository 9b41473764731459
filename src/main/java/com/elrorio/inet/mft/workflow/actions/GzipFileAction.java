/*
 * Gzip-compresses one file, either into destinationFile or, if that is not a valid string, through
 * compressInPlace. It can then delete the source. execute runs init, compressFile, the optional
 * delete and setResultMessage in that order, and a throwing compression skips the later steps.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.GzipFileCompressor;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;

public class GzipFileAction extends AbstractAction {
	protected static final String DESCRIPTION;

	protected String file;
	protected String destinationFile;
	protected boolean deleteSource;

	protected File source;

	private static final String[] STRINGS;

	static {
		String[] strings = new String[2];
		DESCRIPTION = decodeString(prepareChars(""));
		strings[0] = decodeString(prepareChars(""));
		strings[1] = decodeString(prepareChars(""));
		STRINGS = strings;
	}

	public GzipFileAction() {
		super(STRINGS[0]);
	}

	protected static final PropertyDescriptor[] DESCRIPTORS = {
			new PropertyDescriptor(decodeString(prepareChars("")), new FileField(), true, false),
            new PropertyDescriptor(decodeString(prepareChars("")), new FileField(), false, false),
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

	public void setDestinationFile(String destinationFile) {
		// Unlike setFile, there is no validation here, because an empty or null value is a valid
		// choice: it selects in-place compression.
		this.destinationFile = destinationFile;
	}

	public void setDeleteSource(boolean deleteSource) {
		this.deleteSource = deleteSource;
	}

	@Override
	protected void execute() throws Exception {
		init();
		compressFile();
		if (deleteSource) {
			deleteSource();
		}
		setResultMessage();
	}

	protected void init() {
		source = new File(file);
	}

	protected void compressFile() throws Exception {
		GzipFileCompressor fileCompressor = new GzipFileCompressor();
		// For example, a destinationFile of null or one that fails isValidString leads to
		// compressInPlace(source). Any valid path leads to compressTo.
		if (StringTools.isValidString(destinationFile)) {
			fileCompressor.compressTo(source, new File(destinationFile));
		} else {
			fileCompressor.compressInPlace(source);
		}
	}

	protected void deleteSource() {
		// As in the gunzip action, the return value of File.delete is ignored.
		source.delete();
	}

	protected void setResultMessage() {
        // The message names the source's absolute path, not the destination.
        resultMessage = String.format(STRINGS[1], source.getAbsolutePath());
	}

    /**
     * A one-character source is XORed with 4 before decoding.
     */
    private static char[] prepareChars(String source) {
        char[] c = source.toCharArray();
        if (c.length == 1) {
            c[0] ^= 4;
        }

        return c;
    }

	/**
	 * XORs each character with one of five values, chosen by its position modulo 5, and interns
	 * the result.
	 */
	private static String decodeString(char[] c) {
		for (int i = 0, l = c.length; i < l; i++) {
			c[i] = (char)(c[i] ^ ((i % 5 == 0) ? 103 : (i % 5 == 1) ? 36 : (i % 5 == 2) ? 51 : (i % 5 == 3) ? 78: 4));
		}

		return new String(c).intern();
	}
}
