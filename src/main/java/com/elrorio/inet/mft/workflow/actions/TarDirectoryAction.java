/*
 * Packs a source directory into a tar file with ustar entry encoding and can then delete the
 * source. execute() resolves the source and target paths in init and writes every entry that
 * EntryTools yields for the source into a TarOutputStream. It deletes the source only after that
 * and only when asked. Because an exception from archiving skips the delete, a failed archive
 * leaves the source in place. When no destination is given, the archive path is the source path
 * followed by a decoded suffix.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.FileTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.io.DataCodec;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.tar.Entry;
import com.elrorio.util.tar.EntryTools;
import com.elrorio.util.tar.TarOutputStream;
import com.elrorio.util.tar.ustar.UstarCodec;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class TarDirectoryAction extends AbstractAction {

	private static final String DESCRIPTION;

	private String directory;
	private String destination;
	private boolean deleteSource;

	private static final PropertyDescriptor[] DESCRIPTORS;

	protected File source;
	/**
	 * Despite its name, this holds the archive file path that FileOutputStream writes to.
	 */
	protected File destinationDirectory;


	public TarDirectoryAction() {
		super(strings[2]);
	}

	public PropertyDescriptor[] getPropertyDescriptors() {
		return DESCRIPTORS;
	}

	public String getDescription() {
		return DESCRIPTION;
	}

	public void setDirectory(String directory) {
		Assert.isValidString(directory);
		this.directory = directory;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public void setDeleteSource(boolean deleteSource) {
		this.deleteSource = deleteSource;
	}

	@Override
	protected void execute() throws Exception {
		init();
		archiveDirectory();
		// Reached only when archiveDirectory returned normally.
		if (deleteSource) {
			deleteSource();
		}
		setResultMessage();
	}

	protected void init() {
		source = new File(directory);
		initDestination();
	}

	protected void archiveDirectory() throws Exception {
		// FileOutputStream creates the target or truncates an existing one; the finally block
		// closes the stream even when writing an entry fails.
		TarOutputStream tarOutput = new TarOutputStream(new FileOutputStream(destinationDirectory), true);
		try {
			writeEntries(tarOutput);
		} finally {
			IOTools.close(tarOutput);
		}
	}

	protected void deleteSource() {
		// Runs only after the archive stream has been closed.
		FileTools.delete(source, true);
	}

	protected void setResultMessage() {
		resultMessage = String.format(strings[1], source.getAbsolutePath());
	}

	protected void initDestination() {
		// Without a valid destination, the path is built by joining strings; for example, source
		// /data/in becomes /data/in followed by strings[0].
		boolean isDestinationDefined = StringTools.isValidString(destination);
		destinationDirectory = isDestinationDefined ? new File(destination) : new File(source + strings[0]);
	}
	
	protected void writeEntries(OutputStream stream) throws Exception {
		// Names are encoded with the JVM default charset, so the same tree may be encoded
		// differently on hosts with different defaults.
		DataCodec tarStream = new UstarCodec(Charset.defaultCharset().name());

		for (Entry entry : EntryTools.entriesForFile(source, "")) {
			// tarStream is the codec, not a stream; each entry is encoded through it onto the
			// stream that archiveDirectory passes in, in the order EntryTools returns the entries.
			tarStream.write(entry, stream);
		}
		
	}

	static {
		String[] decoded = new String[3];
		DESCRIPTION = decodeString(prepareChars(""));
		decoded[0] = decodeString(prepareChars(""));
		decoded[1] = decodeString(prepareChars(""));
		decoded[2] = decodeString(prepareChars(""));
		strings = decoded;
		// A directory property with the flags true and false, a file property and a boolean
		// property defaulting to false, the last two with the flags false and false, followed by
		// the two shared descriptors.
		DESCRIPTORS = new PropertyDescriptor[] {
			new PropertyDescriptor(decodeString(prepareChars("")), new DirectoryField(), true, false),
			new PropertyDescriptor(decodeString(prepareChars("")), new FileField(), false, false),
			new PropertyDescriptor(decodeString(prepareChars("")), new BooleanField(false), false, false),
			TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
			LOG_ACTION_DESCRIPTOR
		};
	}
	
	private static final String[] strings;
	
	// Prepares an encoded string constant for decoding.
	private static char[] prepareChars(String str) {
		char[] chArr = str.toCharArray();
		if (chArr.length == 1) {
			// Only a one-character input gets this extra XOR, so that character is XORed twice
			// overall.
			chArr[0] = (char) (chArr[0] ^ 24);
		}
		return chArr;
	}

	// Decodes a string constant with a repeating five-character XOR key.
	private static String decodeString(char[] chArr) {
		char[] blarr = chArr;
		int l = blarr.length;
		// The key repeats every five characters, and the array is changed in place.
		for (int i = 0; i < l; i++) {
			switch (i % 5) {
			case 0:
				blarr[i] = (char) (blarr[i] ^ 64);
				continue;
			case 1:
				blarr[i] = (char) (blarr[i] ^ 75);
				continue;
			case 2:
				blarr[i] = (char) (blarr[i] ^ 36);
				continue;
			case 3:
				blarr[i] = (char) (blarr[i] ^ 122);
				continue;
			default:
				blarr[i] = (char) (blarr[i] ^ 24);
			}
		}
		return (new String(blarr)).intern();
	}


}
