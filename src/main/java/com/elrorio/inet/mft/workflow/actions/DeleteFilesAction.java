/*
 * Deletes files in a local directory whose names match an optional Java regular-expression or
 * wildcard pattern. It can also descend into subdirectories, remove directories that end up empty,
 * and skip files newer than a number of days. init resets fileCount, builds a FileOperations with
 * the age filter and an inner Listener, and chooses the matcher. deleteFiles then walks the tree
 * through the mutually recursive delete and deleteDirectory. Each fileDeleted event from
 * FileOperations increments fileCount, which setResultMessage reports together with the directory
 * path. Because fileCount is reset in init, repeated runs report per-run counts.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.FileCopiedEvent;
import com.elrorio.FileListener;
import com.elrorio.FileOperations;
import com.elrorio.FileRenamedEvent;
import com.elrorio.NamedEvent;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.regex.ExpressionType;
import com.elrorio.util.regex.Matcher;
import com.elrorio.util.regex.PositiveMatcher;

import java.io.File;

public class DeleteFilesAction extends AbstractAction {
    protected static final String DESCRIPTION;
    protected static final PropertyDescriptor[] DESCRIPTORS;
    private static final String[] strings;

    static {
        String as[] = new String[2];
        DESCRIPTION = decodeString(prepareChars(""));
        as[0] = decodeString(prepareChars(""));
        as[1] = decodeString(prepareChars(""));
        strings = as;
        DESCRIPTORS = new PropertyDescriptor[] {
            new PropertyDescriptor(decodeString(prepareChars("")), new DirectoryField(), true, false),
            new PropertyDescriptor(decodeString(prepareChars("")), new StringField(), false, false),
            new PropertyDescriptor(decodeString(prepareChars("")), new ChoiceField(new String[] {
                ExpressionType.JAVA_REGULAR_EXPRESSION.getName(), ExpressionType.WILDCARD.getName() }, false),
                false, false),
            new PropertyDescriptor(decodeString(prepareChars("")), new BooleanField(false), false, false),
            new PropertyDescriptor(decodeString(prepareChars("")),
                decodeString(prepareChars("")), new IntegerField(0, 0, 65535, 1), true, false),
            new PropertyDescriptor(decodeString(prepareChars("")), new BooleanField(
                false), false, false),
            new PropertyDescriptor(decodeString(prepareChars("")), new BooleanField(false),
                false, false), TRIGGER_ERROR_MESSAGE_DESCRIPTOR, LOG_ACTION_DESCRIPTOR
        };
    }


    protected String directory;
    protected String regularExpression;
    /**
     * Defaults to the Java regular-expression type, and setExpressionType refuses null.
     */
    protected String expressionType = ExpressionType.JAVA_REGULAR_EXPRESSION.getName();
    protected boolean deleteEmptyDirectories;
    protected boolean recursive;
    protected int deleteFilesOlderThan;
    /**
     * When true, the immediate subdirectories of the target are never removed as empty; only
     * deeper ones are.
     */
    protected boolean isUserDirectory;
    protected File targetDirectory;
    /**
     * Counts fileDeleted events raised by utils during the current run.
     */
    protected int fileCount;
    protected FileOperations utils;
    protected Matcher matcher;

    public String getDescription() { return DESCRIPTION; }
    public PropertyDescriptor[] getPropertyDescriptors() {return DESCRIPTORS;}

    public DeleteFilesAction() {
        super(strings[1]);
    }

    public void setDirectory(String directory) { this.directory = directory; }
    public void setRegularExpression(String regularExpression) { this.regularExpression = regularExpression; }
    public void setExpressionType(String expressionType) {
        Assert.notNull(expressionType);
        this.expressionType = expressionType;
    }

    public void setRecursive(boolean recursive) { this.recursive = recursive; }
    public void setDeleteEmptyDirectories(boolean deleteEmptyDirectories) {
        this.deleteEmptyDirectories = deleteEmptyDirectories;
    }

    public void setDeleteFilesOlderThan(int deleteFilesOlderThan) {this.deleteFilesOlderThan = deleteFilesOlderThan;}
    public void setIsUserDirectory(boolean isUserDirectory) { this.isUserDirectory = isUserDirectory;}

    @Override
    protected void execute() throws Exception {
        init();
        deleteFiles();
        setResultMessage();
    }

    protected void init() throws Exception {
        targetDirectory = new File(directory);
        fileCount = 0;
        initUtils();
        initMatcher();
    }

    protected void deleteFiles() throws Exception {
        // The target itself is passed with delete=false and is never removed; only its entries are
        // processed.
        delete(targetDirectory, false);
    }

    protected void setResultMessage() {
        // Arguments are the deletion count followed by the target's absolute path.
        resultMessage = String.format(strings[0],
            new Object[] {fileCount, targetDirectory.getAbsolutePath() });
    }

    protected void initUtils() {
        utils = new FileOperations();
        if (deleteFilesOlderThan > 0) {
            utils.setAgeDays(deleteFilesOlderThan);
            utils.setAgeFiltering(true);
        }
        // The listener is the only thing that updates fileCount, so removals done outside utils
        // are not counted.
        utils.addListener(new Listener());
    }

    protected void initMatcher() throws Exception {
        // A null or blank pattern makes the action use a PositiveMatcher instead of building one
        // from the expression type.
        matcher = (StringTools.isValidString(regularExpression)) ? ExpressionType.forName(expressionType)
            .createMatcher(regularExpression) : new PositiveMatcher();
    }

    protected void delete(File directory, boolean delete) throws Exception {
        // The flag is read once per directory visit, so a change during the loop does not affect
        // that visit.
        int controlFlag = AbstractRemoteAction.controlFlag;
        // The directory must exist and be readable. File.listFiles returns null otherwise, and
        // files.length would then throw a NullPointerException.
        File[] files = directory.listFiles();
        int length = files.length;
        for (int i = 0; i < length; i++) {
            File file = files[i];
            // Plain files go through the name matcher, while directories go to deleteDirectory
            // with the caller's delete flag unchanged.
            if (!file.isDirectory()) {
                deleteFile(file);
            } else {
                deleteDirectory(file, delete);
                // With a nonzero flag, the directory entry is also passed to deleteFile, and the
                // loop stops after the first entry.
                if (controlFlag != 0) {
                    deleteFile(file);
                }
            }
            if (controlFlag != 0) {
                break;
            }
        }

    }

    protected void deleteDirectory(File directory, boolean delete) throws Exception {
        if (recursive) {
            // Nested visits pass true, which marks every level below the top as eligible under
            // isUserDirectory.
            delete(directory, true);
        }

        // listFiles is read again after the recursive pass, so a directory emptied by it
        // qualifies. For example, with isUserDirectory set and target/a/b empty, b (reached with
        // true) is removed, but a (reached with false) is kept even once empty.
        if (deleteEmptyDirectories && directory.listFiles().length == 0 && (!isUserDirectory || delete)) {
            utils.delete(directory);
        }
    }

    protected void deleteFile(File file) throws Exception {
        // Only the file name is tested, not the path, so a pattern cannot select by parent
        // directory.
        if (matcher.matches(file.getName())) {
            utils.delete(file);
        }
    }

    private static char[] prepareChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 'F');
        }
        return chars;
    }

    // Reverses the XOR encoding applied to the string constants
    private static String decodeString(char[] chars) {
        char[] decodedChars = chars;
        int length = decodedChars.length;
        for (int i = 0; i < length; i++) {
            char c;
            switch (i % 5) {
            case 0:
                c = 'Z';
                break;
            case 1:
                c = 'G';
                break;
            case 2:
                c = '\177';
                break;
            case 3:
                c = '\017';
                break;
            default:
                c = 'F';
                break;
            }
            decodedChars[i] = (char) (decodedChars[i] ^ c);
        }

        return new String(decodedChars).intern();
    }

    /**
     * An inner, non-static class, so it updates the enclosing action's fileCount. Rename and copy
     * events are ignored, and only deletions are counted.
     */
    public class Listener implements FileListener
    {

        public void fileDeleted(NamedEvent namedevent)
        {
            DeleteFilesAction.this.fileCount++;
        }

        public void fileRenamed(FileRenamedEvent filerenamedevent)
        {
        }

        public void fileCopied(FileCopiedEvent filecopiedevent)
        {
        }
    }
}
