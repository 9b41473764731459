/*
 * Moves the files in a configured source directory that a FileMatcherFilter accepts into a
 * destination directory, then reports which files were moved. The workflow calls execute, which
 * runs three steps in order. First, init lists and filters the source directory and wraps the
 * destination path. Second, moveFiles hands the whole array to FileOperations.moveAll. Third,
 * setResultMessage builds the result text from that same sourceFiles array. The setters fill the
 * configuration fields, and DESCRIPTORS exposes them together with the trigger-error and
 * log-action descriptors inherited from AbstractAction.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.FileOperations;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.regex.CreationException;
import com.elrorio.util.regex.ExpressionType;
import com.elrorio.util.regex.FileMatcherFilter;
import com.elrorio.util.regex.Matcher;
import com.elrorio.util.regex.PositiveMatcher;

import java.io.File;

public class MoveRegexFileAction extends AbstractAction {

    protected static final String DESCRIPTION;

    protected static final PropertyDescriptor[] DESCRIPTORS;
    protected String directory;
    protected String destinationDirectory;
    protected String regularExpression;
    /**
     * Defaults to the Java regular expression type name, so createFilter can pass a name to
     * ExpressionType.forName even when setExpressionType is never called.
     */
    protected String expressionType = ExpressionType.JAVA_REGULAR_EXPRESSION.getName();

    /**
     * Filled by initSourceFiles and read by both moveFiles and formatFiles, so the result message
     * lists exactly the array that was handed to moveAll.
     */
    protected File[] sourceFiles;
    protected File destination;

    public MoveRegexFileAction() {
        super(strings[1]);
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setDirectory(String directory) {
        // Checked when set, so init can later build File objects from these fields; the expression
        // setter uses the same check, but createFilter still handles an expression that was never
        // set.
        Assert.isValidString(directory);
        this.directory = directory;
    }

    public void setDestinationDirectory(String destinationDirectory) {
        Assert.isValidString(destinationDirectory);
        this.destinationDirectory = destinationDirectory;
    }

    public void setRegularExpression(String regularExpression) {
        Assert.isValidString(regularExpression);
        this.regularExpression = regularExpression;
    }

    public void setExpressionType(String expressionType) {
        Assert.notNull(expressionType);
        this.expressionType = expressionType;
    }

    @Override
    protected final void execute() throws Exception {
        init();
        moveFiles();
        setResultMessage();
    }

    protected void init() throws Exception {
        initSourceFiles();
        // Only wraps the path; whether the directory exists is left to moveAll.
        destination = new File(destinationDirectory);
    }

    protected void moveFiles() throws Exception {
        new FileOperations().moveAll(sourceFiles, destination);
    }

    protected void setResultMessage() {
        String files = formatFiles();
        resultMessage = String.format(strings[2], files);
    }

    protected void initSourceFiles() throws Exception {
        FileMatcherFilter filter = createFilter();
        // File.listFiles returns null when the path is not a directory or cannot be read, and
        // otherwise keeps only the entries the filter accepts.
        File[] listing = new File(directory).listFiles(filter);
        // The null check runs before the field is assigned, so after init succeeds sourceFiles is
        // never null; an empty array is valid and leads to an empty file list in the message.
        assertListingValid(listing);
        sourceFiles = listing;
    }

    protected FileMatcherFilter createFilter() throws CreationException {
        // A null or empty expression makes a filter around a PositiveMatcher, without consulting
        // expressionType.
        if (!StringTools.isValidString(regularExpression)) {
            return new FileMatcherFilter(new PositiveMatcher());
        }
        // A CreationException from building the matcher is not caught here, so it propagates out
        // of execute before any file is moved.
        Matcher matcher = ExpressionType.forName(expressionType).createMatcher(regularExpression);
        return new FileMatcherFilter(matcher);
    }

    protected void assertListingValid(File[] listing) throws Exception {
        if (listing == null) {
            // The message is formatted with the configured directory path as its single argument.
            throw new Exception(String.format(strings[3], directory));
        }
    }

    protected String formatFiles() {
        StringBuilder builder = new StringBuilder();
        // The separator is appended only between entries: three files give path, separator, path,
        // separator, path, and an empty array gives an empty string.
        for (int i = 0; i < sourceFiles.length; i++) {
            if (i > 0) {
                builder.append(strings[0]);
            }
            builder.append(sourceFiles[i].getAbsolutePath());
        }
        return builder.toString();
    }

    /**
     * Indexes used in this class: 0 is the path separator for formatFiles, 1 is the name passed to
     * super, 2 is the result format, and 3 is the listing error format.
     */
    private static final String[] strings;
    static {
        String[] strings0 = new String[4];
        DESCRIPTION = decodeString(prepareChars(""));
        strings0[0] = decodeString(prepareChars(""));
        strings0[1] = decodeString(prepareChars(""));
        strings0[2] = decodeString(prepareChars(""));
        strings0[3] = decodeString(prepareChars(""));
        strings = strings0;
    }
    static {
        // Holds four property entries: two DirectoryFields, one StringField, and one ChoiceField
        // whose options are exactly the two expression type names that setExpressionType may
        // receive. The shared trigger-error and log-action descriptors follow them.
        DESCRIPTORS = new PropertyDescriptor[]{
                new PropertyDescriptor(
                        decodeString(prepareChars("")),
                        new DirectoryField(),
                        true,
                        false
                ),
                new PropertyDescriptor(
                        decodeString(prepareChars("")),
                        new DirectoryField(),
                        true,
                        false
                ),
                new PropertyDescriptor(
                        decodeString(prepareChars("")),
                        new StringField(),
                        true,
                        false
                ),
                new PropertyDescriptor(
                        decodeString(prepareChars("")),
                        new ChoiceField(new String[]{
                                ExpressionType.JAVA_REGULAR_EXPRESSION.getName(),
                                ExpressionType.WILDCARD.getName()
                        }, false),
                        false,
                        false
                ),
                TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
                LOG_ACTION_DESCRIPTOR
        };
    }

    /**
     * Only a one-character argument gets an extra XOR here; any longer or empty argument reaches
     * decodeString with its characters unchanged.
     */
    private static char[] prepareChars(String argument) {
        char[] chars = argument.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= ' ';
        }
        return chars;
    }

    // XORs each character with a repeating five-value key to recover the embedded string
    private static String decodeString(char[] chars) {
        // Works in place on the array from prepareChars, choosing the key by the position modulo
        // five, and interns the result so equal texts share one String instance.
        for (int i = 0, size = chars.length; i < size; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 54;
                    break;
                case 1:
                    key = 115;
                    break;
                case 2:
                    key = 93;
                    break;
                case 3:
                    key = 75;
                    break;
                default:
                    key = 32;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
