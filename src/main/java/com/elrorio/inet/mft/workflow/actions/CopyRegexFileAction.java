/*
 * Copies every file in a directory that passes a pattern filter into a destination directory.
 * execute, which subclasses cannot override, runs init, copyFiles and setResultMessage in order.
 * init lists the source directory through a FileMatcherFilter built from the expression and its
 * type, and copyFiles passes the resulting array and the destination to FileOperations.copyAll.
 * setResultMessage then joins the copied paths into the result text. The sourceFiles array is the
 * state these three steps share.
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
import com.elrorio.util.regex.ExpressionType;
import com.elrorio.util.regex.FileMatcherFilter;
import com.elrorio.util.regex.Matcher;
import com.elrorio.util.regex.PositiveMatcher;

import java.io.File;

public class CopyRegexFileAction
        extends AbstractAction {

    protected static final String DESCRIPTION =
            decodeString(prepareChars(""));
    /**
     * The fourth descriptor selects how the expression is read, offering the Java
     * regular-expression and wildcard type names.
     */
    protected static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]{new PropertyDescriptor
            (decodeString(prepareChars("")), new DirectoryField(), true, false),
            new PropertyDescriptor(decodeString(prepareChars("")), new DirectoryField(), true, false),
            new PropertyDescriptor(decodeString(prepareChars("")), new StringField(), true, false),
            new PropertyDescriptor(decodeString(prepareChars("")), new ChoiceField(
                    new String[]{ExpressionType.JAVA_REGULAR_EXPRESSION.getName(), ExpressionType.WILDCARD.getName()},
                    false), false, false),
            TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
            LOG_ACTION_DESCRIPTOR};
    /**
     * Entry 2 goes to the superclass constructor, 0 is the result format, 1 the separator between
     * listed paths, and 3 the format of the error thrown when the directory cannot be listed.
     */
    private static final String[] strings =
            new String[]{decodeString(prepareChars("")),
                    decodeString(prepareChars("")),
                    decodeString(prepareChars("")),
                    decodeString(prepareChars(""))};

    protected String directory;
    protected String destinationDirectory;
    protected String regularExpression;
    /**
     * Defaults to the Java regular-expression type, so a run without a setExpressionType call
     * still has a type to look up.
     */
    protected String expressionType = ExpressionType.JAVA_REGULAR_EXPRESSION.getName();
    /**
     * Set by initSourceFiles; once init succeeds it is never null, because assertListingValid
     * rejects a null listing, though it may be empty.
     */
    protected File[] sourceFiles;
    protected File destination;

    public CopyRegexFileAction() {
        super(strings[2]);
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public void setDirectory(String directory) {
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
        // Only null is rejected here; the name is looked up later, in createFilter.
        Assert.notNull(expressionType);
        this.expressionType = expressionType;
    }

    @Override
    protected final void execute()
            throws Exception {
        init();
        copyFiles();
        setResultMessage();
    }

    protected void init()
            throws Exception {
        // Source files are resolved before the destination File is built, so a listing failure
        // aborts init with destination still unset.
        initSourceFiles();
        destination = new File(destinationDirectory);
    }

    protected void copyFiles()
            throws Exception {
        new FileOperations().copyAll(sourceFiles, destination);
    }

    protected void setResultMessage() {
        String files = formatFiles();
        resultMessage = String.format(strings[0], files);
    }

    protected void initSourceFiles()
            throws Exception {
        File file = new File(directory);
        FileMatcherFilter filter = createFilter();
        // File.listFiles returns null when the path is not a directory or cannot be read, and an
        // empty array for a readable directory with no accepted entries.
        File[] sources = file.listFiles(filter);
        assertListingValid(sources);
        sourceFiles = sources;
    }

    protected FileMatcherFilter createFilter()
            throws Exception {
        // When StringTools.isValidString rejects the expression, the type lookup is skipped and a
        // PositiveMatcher is used, so expressionType has no effect.
        if (!StringTools.isValidString(regularExpression)) {
            return new FileMatcherFilter(new PositiveMatcher());
        }
        // Resolves the type by name and builds a matcher from the expression; an exception from
        // either call aborts execute before any file is copied.
        Matcher matcher = ExpressionType.forName(expressionType).createMatcher(regularExpression);
        return new FileMatcherFilter(matcher);
    }

    protected void assertListingValid(File[] files)
            throws Exception {
        if (files == null) {
            // The message names the configured directory string as given, not its absolute path.
            throw new Exception(String.format(strings[3], directory));
        }
    }

    /**
     * Joins absolute paths with strings[1] before every entry except the first, so files a, b and
     * c give a, separator, b, separator, c, and an empty array gives an empty string.
     */
    protected String formatFiles() {
        int flag = AbstractRemoteAction.fallThroughFlag;
        StringBuilder buffer = new StringBuilder();
        int i = 0;
        do {
            if (i >= sourceFiles.length) {
                break;
            }
            if (i > 0) {
                buffer.append(strings[1]);
            }
            buffer.append(sourceFiles[i].getAbsolutePath());
            i++;
        } while (flag == 0);
        return buffer.toString();
    }

    // Prepares an encoded string constant for decoding.
    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x3a;
        }
        return chars;
    }

    // Decodes a string constant by XOR with a five-value key.
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 24;
                    break;
                case 1:
                    key = 81;
                    break;
                case 2:
                    key = 15;
                    break;
                case 3:
                    key = 94;
                    break;
                default:
                    key = 58;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
