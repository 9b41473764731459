/*
 * Workflow action that launches an external program and fails unless its exit code matches a
 * configured pattern. execute calls runProcess, which builds the command list from the program
 * plus tokenised arguments and starts it with ProcessBuilder. It then optionally copies the
 * child's stdout and stderr into files on background StreamPipe threads, waits for exit and checks
 * the code. setupResultMessage then records the program name. The command list, Process and
 * exit-code text are per-run fields that each execute overwrites, and they are shared by the
 * runProcess steps in the order listed there.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.FileField;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.jetty.util.QuotedStringTokenizer;

public class RunProcessAction extends AbstractAction {

    private static final String DESCRIPTION;

    private static final String DEFAULT_RETURN_VALUE = "";

    private static final PropertyDescriptor[] DESCRIPTORS;

    private String program;
    private String arguments;
    /**
     * Used in assertSuccess as a regular expression matched against the decimal exit code.
     */
    private String successReturnValue = DEFAULT_RETURN_VALUE;
    /**
     * Target file paths for the child's standard output and error. A value StringTools rejects
     * means that stream is not copied.
     */
    private String outputStream;
    private String errorStream;

    private List<String> commandElements;
    private Process process;
    private String processResult;
    /**
     * Index 0 is the failure template (program, exit code), 1 is the success template (program),
     * and 2 is the superclass constructor argument.
     */
    private static final String[] strings;

    static {
        String[] values = new String[3];
        DESCRIPTION = decodeString(prepareChars(""));
        values[0] = decodeString(prepareChars(""));
        values[1] = decodeString(prepareChars(""));
        values[2] = decodeString(prepareChars(""));
        strings = values;
        DESCRIPTORS = new PropertyDescriptor[]{
                new PropertyDescriptor(decodeString(prepareChars("")), new FileField(), true, false),
                new PropertyDescriptor(decodeString(prepareChars("")), new StringField(), false, false),
                new PropertyDescriptor(decodeString(prepareChars("")), new StringField(DEFAULT_RETURN_VALUE), true, false),
                new PropertyDescriptor(decodeString(prepareChars("")), new FileField(), true, false),
                new PropertyDescriptor(decodeString(prepareChars("")), new FileField(), true, false),
                TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
                LOG_ACTION_DESCRIPTOR
        };
    }

    public RunProcessAction() {
        super(strings[2]);
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setProgram(String program) {
        // Only null is rejected. program becomes the first element of the command list, ahead of
        // every argument.
        Assert.notNull(program);
        this.program = program;
    }

    public void setArguments(String arguments) {
        // May be null or blank, in which case addArguments adds nothing.
        this.arguments = arguments;
    }

    public void setSuccessReturnValue(String successReturnValue) {
        Assert.isValidString(successReturnValue);
        this.successReturnValue = successReturnValue;
    }

    public void setErrorStream(String errorStream) {
        this.errorStream = errorStream;
    }

    public void setOutputStream(String outputStream) {
        this.outputStream = outputStream;
    }

    public void setInputStream(String outputStream) {
        this.outputStream = outputStream;
    }

    @Override
    public void execute() throws Exception {
        runProcess();
        setupResultMessage();
    }

    private void runProcess() throws Exception {
        // The pipes must start after the process exists, because they read its streams. They start
        // before waitFor so the output is copied while the child is still running.
        initCommandElements();
        startProcess();
        pipeProcessOutputStream();
        pipeProcessErrorStream();
        waitForResult();
        assertSuccess();
    }

    private void initCommandElements() {
        commandElements = CollectionTools.newLinkedList();
        commandElements.add(program);
        addArguments();
    }

    private void addArguments() {
        if (!StringTools.isValidString(arguments)) {
            return;
        }
        // Splits on spaces but keeps quoted sections together. The last flag keeps the quote
        // characters in each token, which is why the next step strips one surrounding pair. For
        // example, a "b c" yields the tokens a and b c.
        StringTokenizer stok = new QuotedStringTokenizer(arguments, " ", false, true);
        while (stok.hasMoreTokens()) {
            String token = stok.nextToken();
            if (token.charAt(0) == '\"' && token.charAt(token.length() - 1) == '\"') {
                token = token.substring(1, token.length() - 1);
            }
            // Tokens that are blank after unquoting, such as "  ", are dropped rather than passed
            // as empty arguments.
            if (token.trim().length() > 0) {
                commandElements.add(token);
            }
        }
    }

    private void startProcess() throws Exception {
        // ProcessBuilder runs the program directly with the list as its argument vector. No shell
        // is involved, so no further quoting or expansion happens.
        ProcessBuilder process = new ProcessBuilder(commandElements);
        this.process = process.start();
    }

    private void pipeProcessOutputStream() throws Exception {
        if (StringTools.isValidString(outputStream)) {
            // FileOutputStream creates or truncates the file. The StreamPipe that receives it
            // closes it when copying ends.
            OutputStream out = new FileOutputStream(new File(outputStream));
            new StreamPipe(process.getInputStream(), out).start();
        }
    }

    private void pipeProcessErrorStream() throws Exception {
        if (StringTools.isValidString(errorStream)) {
            OutputStream out = new FileOutputStream(new File(errorStream));
            new StreamPipe(process.getErrorStream(), out).start();
        }
    }

    private void waitForResult() throws InterruptedException {
        // Blocks until the child exits. The code is kept as text so it can be matched against the
        // pattern.
        int result = process.waitFor();
        processResult = String.valueOf(result);
    }

    private void assertSuccess() throws Exception {
        // String.matches must match the whole code. For example, the pattern 0|1 accepts exit code
        // 1 but not 10.
        if (!processResult.matches(successReturnValue)) {
            throw new Exception(String.format(strings[0], program, processResult));
        }
    }

    private void setupResultMessage() {
        resultMessage = String.format(strings[1], program);
    }

    /**
     * Daemon thread that copies one stream into another until the input ends or an error occurs,
     * then closes both. Being a daemon, it does not keep the JVM running.
     */
    private static class StreamPipe extends Thread {

        private final InputStream in;

        private final OutputStream out;

        public StreamPipe(InputStream in, OutputStream out) {
            Assert.notNull(in);
            // Both streams are wrapped in buffers, so the copy works on blocks instead of single
            // bytes.
            this.in = new BufferedInputStream(in);

            Assert.notNull(out);
            this.out = new BufferedOutputStream(out);

            setDaemon(true);
        }

        @Override
        public void run() {
            try {
                IOTools.copy(in, out);
            } catch (Throwable ignore) {
            } finally {
                // This is in finally so both wrappers reach IOTools.close even when the copy
                // throws.
                IOTools.close(in);
                IOTools.close(out);
            }
        }
        
    }

    /**
     * Only a single-character input is altered, by an extra XOR with the same value decodeString
     * uses at index 4. Longer or shorter inputs are returned untouched.
     */
    private static char[] prepareChars(final String value) {
        char[] chars = value.toCharArray();
        if (chars.length != 1) {
            return chars;
        } else {
            chars[0] ^= 58;
            return chars;
        }
    }

    // Reverses the XOR string obfuscation using a repeating five-value key.
    private static String decodeString(final char[] chars) {
        final int length = chars.length;
        char[] maskedChars = chars;
        int i = 0;
        // Index i is XORed with the key for i % 5; for instance, index 8 takes the case-3 key. The
        // input array is overwritten rather than copied.
        while (i < length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 96;
                    break;
                case 1:
                    key = 87;
                    break;
                case 2:
                    key = 100;
                    break;
                case 3:
                    key = 68;
                    break;
                default:
                    key = 58;
                    break;
            }
            maskedChars[i] ^= key;
            i++;
        }
        // The result is interned, so identical decoded texts are the same object.
        return new String(maskedChars).intern();
    }

}
