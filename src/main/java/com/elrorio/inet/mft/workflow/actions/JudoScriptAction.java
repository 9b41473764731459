/*
 * Runs user-supplied JudoScript text by writing it to a new temporary file and passing that file's
 * absolute path to a fresh JudoEngine. execute calls runScript and then setResultMessage.
 * runScript creates and fills the file through initScriptFile and writeScriptData, runs the
 * engine, and calls cleanup in a finally block. scriptFile is the state these steps share, and it
 * is replaced on each run.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.MemoField;
import com.judoscript.JudoEngine;

import java.io.File;
import java.io.FileOutputStream;

/**
 * <p>Runs a JudoScript script. The script is written to a temporary file,
 * executed and the temporary file is deleted afterwards.
 * </p>
 *
 */
public class JudoScriptAction extends AbstractAction {

    protected static final String DESCRIPTION = decodeString(prepareChars(""));
    protected static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[] {
            new PropertyDescriptor( decodeString(prepareChars("")), new MemoField(), true, false),
            TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
            LOG_ACTION_DESCRIPTOR

    };

    protected String script;
    /**
     * Set by initScriptFile on each run to a newly created temporary file, and removed by cleanup.
     */
    protected File scriptFile;


    public JudoScriptAction() {
        super(encodedStrings[3]);
    }


    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }


    public String getDescription() {
        return DESCRIPTION;
    }


    public void setScript(String script) {
        Assert.isValidString(script);
        this.script = script;
    }


    @Override
    protected void execute() throws Exception {
        runScript();
        setResultMessage();
    }


    protected void runScript() throws Exception {
        try {
            initScriptFile();

            JudoEngine engine = new JudoEngine();
            // The engine runs the script from the file path, not from the string; the two
            // remaining arguments are passed as null.
            engine.runScript(scriptFile.getAbsolutePath(), null, null);

        } finally {
            // Attempts to delete the temporary file even when the script throws.
            cleanup();
        }
    }


    protected void setResultMessage() {
        resultMessage = encodedStrings[0];
    }


    protected void initScriptFile() throws Exception {
        // File.createTempFile takes the prefix first and the suffix second, and creates a new
        // empty file with a unique name in the default temporary directory. writeScriptData then
        // fills that file.
        scriptFile = File.createTempFile(encodedStrings[2], encodedStrings[1]);
        writeScriptData();
    }


    protected void writeScriptData() throws Exception {
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(scriptFile);
            // getBytes without arguments encodes with the platform default charset, so non-ASCII
            // script text depends on the host's setting.
            fileOutputStream.write(script.getBytes());
        } finally {
            IOTools.close(fileOutputStream);
        }
    }


    protected void cleanup() {
        scriptFile.delete();
    }

    private static char[] prepareChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= '\'';
        }
        return c;
    }
    private static String decodeString(char[] data) {
        int dataLength = data.length;
        int remainder = dataLength;
        for (int i = 0; remainder > i; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 0x002F;
                    break;
                case 1:
                    key = 0x0025;
                    break;
                case 2:
                    key = 0x005A;
                    break;
                case 3:
                    key = 0x0071;
                    break;
                default:
                    key = 0x0027;
                    break;
            }
            data[i] ^= key ;
        }
        return new String(data).intern();
    }


    static private final String[] encodedStrings = {
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars(""))
    };
}
