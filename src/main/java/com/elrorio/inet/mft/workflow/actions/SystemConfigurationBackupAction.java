/*
 * Gathers chosen files and named subdirectories from a server directory and passes them, together
 * with a timestamped file inside a destination directory, to Settings.compressTo. execute() first
 * runs init, which lists the sources through TargetFilter and creates the destination directory
 * and file path. It then calls backupFiles and reports the archive path. backupFiles and
 * setResultMessage both read the sourceFiles and destination fields that init fills. TargetFilter
 * accepts regular files by a name suffix and directories by an exact name, both taken from decoded
 * static tables.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.Settings;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.FileTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.DirectoryField;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

public class SystemConfigurationBackupAction extends AbstractAction {

	private static final String DESCRIPTION;
	
	private String destinationDirectory;
    private String serverDirectory;

    /**
     * A raw Vector of File objects built by initSourceFiles; it is null until init runs.
     */
    protected Vector sourceFiles;
    /**
     * The archive file path built by initDestination; backupFiles and setResultMessage read it, so
     * init must come first.
     */
    protected File destination;
    
    private static final PropertyDescriptor[] DESCRIPTORS;

    public SystemConfigurationBackupAction() {
        super(strings[1]);
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    /**
     * The value is not checked here; a null value makes new File(...) in initDestination throw a
     * NullPointerException.
     */
    public void setDestinationDirectory(String destinationDirectory) {
        this.destinationDirectory = destinationDirectory;
    }

    public void setServerDirectory(String serverDirectory) {
        this.serverDirectory = serverDirectory;
    }

    @Override
    protected void execute() throws Exception {
        init();
        backupFiles();
        setResultMessage();
    }

    protected void init() throws Exception {
        initSourceFiles();
        initDestination();
    }

    protected void backupFiles() throws Exception {
        // A new Settings instance is created for each backup run.
        Settings settings = new Settings();
        settings.compressTo(destination, sourceFiles);
    }

    protected void setResultMessage() {
        resultMessage = String.format(strings[0], destination.getAbsolutePath());
    }

    protected void initSourceFiles() {
        FileFilter targetFilter = new TargetFilter();
        // listFiles looks only at direct children and returns null when the path is not a readable
        // directory; Arrays.asList then throws, so the action fails before any archive is written.
        File[] files = new File(serverDirectory).listFiles(targetFilter);
        sourceFiles = new Vector(Arrays.asList(files));
    }

    protected void initDestination() throws Exception {
        File destinationDirectory = new File(this.destinationDirectory);
        // The directory is prepared before the name is chosen; only the archive's path is built
        // here, not the file itself.
        FileTools.createDirectory(destinationDirectory);
        String targetName = getFileName();
        destination = new File(destinationDirectory, targetName);
    }

    protected String getFileName() {
        // The current time is formatted with a decoded pattern and placed into a decoded name
        // template, so two backups whose timestamps format the same get the same file name.
        SimpleDateFormat sdf = new SimpleDateFormat(strings[2]);
        String dateTime = sdf.format(new Date());
        String fileName = String.format(strings[3], dateTime);
        return fileName;
    }
    
    static {
		String[] decoded = new String[4];
		DESCRIPTION = decodeString(prepareChars(""));
		decoded[0] = decodeString(prepareChars(""));
		decoded[1] = decodeString(prepareChars(""));
		decoded[2] = decodeString(prepareChars(""));
		decoded[3] = decodeString(prepareChars(""));
		strings = decoded;
		// Two directory properties built with the flags true and false, followed by the two shared
		// descriptors.
		DESCRIPTORS = new PropertyDescriptor[] {
			new PropertyDescriptor(decodeString(prepareChars("")), new DirectoryField(), true, false),
			new PropertyDescriptor(decodeString(prepareChars("")), new DirectoryField(), true, false),
			TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
			LOG_ACTION_DESCRIPTOR
		};
	}
	
	private static final String[] strings;

	// Prepares an encoded string constant for decoding.
	private static char[] prepareChars(String str) {
		char[] chArr = str.toCharArray();
		// Only a one-character input is XORed here as well, so that character is XORed twice,
		// first with the last key value and then with the first.
		if (chArr.length == 1) {
			chArr[0] = (char) (chArr[0] ^ 4);
		}
		return chArr;
	}

	// Decodes a string constant with a repeating five-character XOR key.
	private static String decodeString(char[] chArr) {
		char[] blarr = chArr;
		int l = blarr.length;
		// The key is chosen by i % 5, and the array is rewritten in place before being interned.
		for (int i = 0; i < l; i++) {
			switch (i % 5) {
			case 0:
				blarr[i] = (char) (blarr[i] ^ 78);
				continue;
			case 1:
				blarr[i] = (char) (blarr[i] ^ 95);
				continue;
			case 2:
				blarr[i] = (char) (blarr[i] ^ 99);
				continue;
			case 3:
				blarr[i] = (char) (blarr[i] ^ 123);
				continue;
			default:
				blarr[i] = (char) (blarr[i] ^ 4);
			}
		}
		return (new String(blarr)).intern();
	}


    /**
     * The filter passed to listFiles; it accepts an entry when either the data-file test or the
     * special-directory test passes.
     */
    public static class TargetFilter implements FileFilter {
    	private static final String[] DATA_FILE_EXTENSIONS;
    	private static final String[] SPECIAL_DIRECTORIES;
    	
        public boolean accept(File file) {
            return isDataFile(file) || isSpecialDirectory(file);
        }

        private boolean isDataFile(File file) {
            // Directories and paths that do not exist are rejected first, so a directory is never
            // accepted because of its name suffix.
            if (!file.isFile()) {
                return false;
            }

            String fileName = file.getName();
            for (String extension : DATA_FILE_EXTENSIONS) {
                // The suffix check is case-sensitive, and the first matching extension ends the
                // scan.
                if (fileName.endsWith(extension)) {
                    return true;
                }
            }

            return false;
        }

        private boolean isSpecialDirectory(File file) {
            if (!file.isDirectory()) {
                return false;
            }

            String directoryName = file.getName();
            for (String specialDirectory : SPECIAL_DIRECTORIES) {
                // A whole-name, case-sensitive match; a directory whose name only contains a
                // special name is rejected.
                if (specialDirectory.equals(directoryName)) {
                    return true;
                }
            }

            return false;
        }

        static {
			// These calls resolve to the nested class's own decoder, which uses keys different
			// from the outer class's decoder.
			DATA_FILE_EXTENSIONS = new String[] {
				decodeString(prepareChars("")),
				decodeString(prepareChars("")),
				decodeString(prepareChars("")),
				decodeString(prepareChars(""))
			};
			
			SPECIAL_DIRECTORIES = new String[] {
				decodeString(prepareChars("")),
				decodeString(prepareChars(""))
			};
		}
		
		// Prepares an encoded string constant for decoding.
		private static char[] prepareChars(String str) {
			char[] chArr = str.toCharArray();
			// As in the outer class, a one-character input is XORed twice, once with the last key
			// value and once with the first.
			if (chArr.length == 1) {
				chArr[0] = (char) (chArr[0] ^ 33);
			}
			return chArr;
		}

		// Decodes a string constant with a repeating five-character XOR key.
		private static String decodeString(char[] chArr) {
			char[] blarr = chArr;
			int l = blarr.length;
			// The keys repeat every five characters, and the array is rewritten in place.
			for (int i = 0; i < l; i++) {
				switch (i % 5) {
				case 0:
					blarr[i] = (char) (blarr[i] ^ 65);
					continue;
				case 1:
					blarr[i] = (char) (blarr[i] ^ 98);
					continue;
				case 2:
					blarr[i] = (char) (blarr[i] ^ 92);
					continue;
				case 3:
					blarr[i] = (char) (blarr[i] ^ 89);
					continue;
				default:
					blarr[i] = (char) (blarr[i] ^ 33);
				}
			}
			return (new String(blarr)).intern();
		}
    }
}
