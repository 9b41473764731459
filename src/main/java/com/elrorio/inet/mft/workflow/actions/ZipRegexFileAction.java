/*
 * Collects the files in one directory that pass a name filter, compresses them together into a
 * destination, and can delete each of them afterwards. Setters store the directory, destination,
 * expression, expression type and delete flag. execute runs init, which lists the matching files
 * and builds the destination File, then compressFiles, then deleteFiles when requested, and last
 * setResultMessage listing every compressed path. The sourceFiles array filled by initSourceFiles
 * is shared state read by compression, deletion and formatting, so init must come first. A failed
 * listing throws before anything is compressed.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.Settings;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.FileTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.regex.ExpressionType;
import com.elrorio.util.regex.FileMatcherFilter;
import com.elrorio.util.regex.Matcher;
import com.elrorio.util.regex.PositiveMatcher;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

public class ZipRegexFileAction extends AbstractAction {

    
    private static final String DESCRIPTION = decodeString(prepareChars(""));
    private static final PropertyDescriptor[] DESCRIPTORS = {
        new PropertyDescriptor(decodeString(prepareChars("")), new DirectoryField(), true, false),
        new PropertyDescriptor(decodeString(prepareChars("")), new FileField(), true, false),
        new PropertyDescriptor(decodeString(prepareChars("")), new StringField(), true, false),
        new PropertyDescriptor(decodeString(prepareChars("")),
                new ChoiceField(new String[]{ExpressionType.JAVA_REGULAR_EXPRESSION.getName(), ExpressionType.WILDCARD.getName()}, false), true, false),
        new PropertyDescriptor(decodeString(prepareChars("")), new BooleanField(false), false, false),
        TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
        LOG_ACTION_DESCRIPTOR,
    };

    private String directory;
    private String destination;
    private String regularExpression;
    /**
     * This defaults to the Java regular expression type name, so createFilter can resolve a type
     * even if setExpressionType is never called.
     */
    private String expressionType = ExpressionType.JAVA_REGULAR_EXPRESSION.getName();
    private boolean deleteSource;

    protected File[] sourceFiles;
    protected File destinationDirectory;

    public ZipRegexFileAction() {
        super(messages[1]);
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

    public void setDestination(String destination) {
        Assert.isValidString(destination);

        this.destination = destination;
    }

    public void setRegularExpression(String regularExpression) {
        Assert.isValidString(regularExpression);

        this.regularExpression = regularExpression;
    }

    /**
     * Any non-null string is stored. It is turned into an ExpressionType only later, when
     * createFilter calls ExpressionType.forName.
     */
    public void setExpressionType(String expressionType) {
        Assert.notNull(expressionType);

        this.expressionType = expressionType;
    }

    public void setDeleteSource(boolean deleteSource) {
        this.deleteSource = deleteSource;
    }

    @Override
    protected void execute() throws Exception {
        init();
        compressFiles();
        if (deleteSource) {
            deleteFiles();
        }
        setResultMessage();
    }

    protected void init() throws Exception {
        initSourceFiles();
        // Unlike the single-file actions, the destination is required here. setDestination makes
        // the Assert call and new File is built with no fallback.
        destinationDirectory = new File(destination);
    }

    protected void compressFiles() throws Exception {
        Settings settings = new Settings();
        // The destination comes first and the sources are passed as a Vector copied from the
        // array. An empty listing yields an empty Vector.
        settings.compressTo(destinationDirectory, new Vector(Arrays.asList(sourceFiles)));
    }

    protected void setResultMessage() {
        String outputFiles = formatFiles();
        resultMessage = String.format(messages[2], outputFiles);
    }

    protected void initSourceFiles() throws Exception {
        File sourceDirectory = new File(directory);
        // File.listFiles returns null when the path is not a directory or cannot be read, and an
        // empty array when nothing matches. Only the null case is rejected below.
        File[] files = sourceDirectory.listFiles(createFilter());
        assertListingValid(files);
        sourceFiles = files;
    }

    protected void deleteFiles() {
        for (File sourceFile : sourceFiles) {
            // Each entry goes through FileTools.delete with true, the same call ZipDirectoryAction
            // uses for directories, because the filter may also match subdirectories.
            FileTools.delete(sourceFile, true);

        }
    }

    protected FileMatcherFilter createFilter() throws Exception {
        Matcher matcher;
        // A null or empty expression skips ExpressionType and uses a PositiveMatcher. Otherwise
        // the stored type name picks the type that builds the matcher from the expression.
        if (!StringTools.isValidString(regularExpression)) {
            matcher = new PositiveMatcher();
        } else {
            ExpressionType type = ExpressionType.forName(expressionType);
            matcher = type.createMatcher(regularExpression);
        }
        return new FileMatcherFilter(matcher);
    }

    protected void assertListingValid(File[] files) throws Exception {
        if (files == null) {
            // The exception text is messages[0] formatted with the configured directory string,
            // not an absolute path.
            throw new Exception(String.format(messages[0], directory));
        }
    }

    protected String formatFiles() {
        StringBuilder output = new StringBuilder();
        for (int i = 0; i < sourceFiles.length; i++) {
            File source = sourceFiles[i];
            // messages[3] is placed only between entries. For files a, b and c the output is a,
            // separator, b, separator, c; with no files it is an empty string.
            if (i > 0) {
                output.append(messages[3]);
            }
            output.append(source.getAbsolutePath());
        }
        return output.toString();
    }

    private static final String[] messages = {
            decodeString(prepareChars(""))
            , decodeString(prepareChars(""))
            , decodeString(prepareChars(""))
            , decodeString(prepareChars("")),
    };


    // Decodes an obfuscated string constant.
    private static char[] prepareChars(String src) {
        char[] srcChar = src.toCharArray();
        if (srcChar.length == 1) {
            srcChar[0] ^= 121;
        }
        return srcChar;
    }

    /**
     * This follows the same pattern as the other actions: an in-place XOR with a key chosen by i %
     * 5, then interning.
     */
    private static String decodeString(char[] srcChar) {
        char[] x = srcChar;
        for (int i = 0, len = srcChar.length; i < len; i++) {
            x[i] = (char) (x[i] ^ (char) switch(i%5){
            case 0: yield '|';
            case 1: yield '1';
            case 2: yield 30;
            case 3: yield 'p';
            default: yield 121;
        });
        }
        return new String(x).intern();
    }
}
