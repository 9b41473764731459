package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.LineEndingConverter;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;

/**
 * Converts the line endings of a text file, in place or into a destination file, through the
 * project's {@link LineEndingConverter}: to line feeds (LF) or to carriage returns (CR).
 */
public class ConvertFileAction extends AbstractAction {

    public static final String LF = "LF";
    public static final String CR = "CR";

    /**
     * Only "file" and "lineEnding" are required. Leaving "destination" unset converts the source
     * file in place.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = {
        new PropertyDescriptor("file", new FileField(), true, false),
        new PropertyDescriptor("destination", new FileField(), false, false),
        new PropertyDescriptor("lineEnding", new ChoiceField(new String[]{LF, CR}), true, false),
        TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
        LOG_ACTION_DESCRIPTOR,
    };

    private String file;
    private String destination;
    /**
     * Defaults to LF, so an action that never sets the line ending produces line feeds.
     */
    private String lineEnding = LF;

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return getClass().getSimpleName();
    }

    public void setFile(String file) {
        Assert.isValidString(file);
        this.file = file;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public void setLineEnding(String lineEnding) {
        // Accepts only the two constants and rejects null. The rejected value becomes the
        // assertion message.
        Assert.isTrue(LF.equals(lineEnding) || CR.equals(lineEnding), lineEnding);
        this.lineEnding = lineEnding;
    }

    @Override
    protected void execute() throws Exception {
        File source = new File(file);
        // If the destination fails StringTools.isValidString, the source file is both read and
        // written.
        File target = StringTools.isValidString(destination) ? new File(destination) : source;
        LineEndingConverter converter = new LineEndingConverter();
        // Any value other than CR takes the LF branch. The setter allows only those two values.
        if (CR.equals(lineEnding)) {
            converter.convertToCr(source, target);
        } else {
            converter.convertToLf(source, target);
        }
        // Reports the path actually written: the destination if one was given, otherwise the
        // source.
        resultMessage = target.getAbsolutePath();
    }
}
