/*
 * Configures and sends one HTTP request as a workflow step, then checks the response body. The
 * workflow fills the fields through the setters, and DESCRIPTORS lists them for editing. execute
 * runs executeRequest and then setResultMessage. executeRequest opens the optional debug stream
 * and builds a client that writes to it. It then builds the request from url, method and up to
 * five name/value pairs, and throws when the body lacks expectedResponse. debugStream is shared by
 * initDebugStream, createSession and cleanup, and it is closed in a finally block whatever the
 * outcome.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.HttpClient2;
import com.elrorio.inet.HttpRequest;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.FileField;

import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 * Sends a single HTTP request to a given URL. The action will succeed or fail
 * based on the "expected response" property, which will result in a failure
 * if the body of the response does not contain {@code expectedResponse}
 * (not case-sensitive). If a filename is set as the {@code debugFile} property,
 * the debugging information will be appended to the file.
 *
 */
public class HttpRequestAction extends AbstractAction {

    protected static final String GET = decodeString(prepareChars(""));
    protected static final String DESCRIPTION = decodeString(prepareChars(""));
    protected static final String POST = decodeString(prepareChars(""));
    /**
     * Editable properties in display order: fourteen action-specific entries, then the two shared
     * descriptors from AbstractAction. The ChoiceField limits the second entry to the GET and POST
     * constants, and the third uses a FileField.
     */
    protected static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[] {
            new PropertyDescriptor( decodeString(prepareChars("")), new StringField(), true, false),
            new PropertyDescriptor( decodeString(prepareChars("")), new ChoiceField(new String[] {GET, POST}), true, false),
            new PropertyDescriptor( decodeString(prepareChars("")), new FileField(), false, false),
            new PropertyDescriptor( decodeString(prepareChars("")), new StringField(), false, false),
            new PropertyDescriptor( decodeString(prepareChars("")), new StringField(), false, false),
            new PropertyDescriptor( decodeString(prepareChars("")), new StringField(), false, false),
            new PropertyDescriptor( decodeString(prepareChars("")), new StringField(), false, false),
            new PropertyDescriptor( decodeString(prepareChars("")), new StringField(), false, false),
            new PropertyDescriptor( decodeString(prepareChars("")), new StringField(), false, false),
            new PropertyDescriptor( decodeString(prepareChars("")), new StringField(), false, false),
            new PropertyDescriptor( decodeString(prepareChars("")), new StringField(), false, false),
            new PropertyDescriptor( decodeString(prepareChars("")), new StringField(), false, false),
            new PropertyDescriptor( decodeString(prepareChars("")), new StringField(), false, false),
            new PropertyDescriptor( decodeString(prepareChars("")), new StringField(), true, false),
            TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
            LOG_ACTION_DESCRIPTOR

    };

    protected String url;
    protected String method;
    protected String debugFile;
    protected String expectedResponse;
    protected String parameter1;
    protected String parameter2;
    protected String parameter3;
    protected String parameter4;
    protected String parameter5;
    protected String value1;
    protected String value2;
    protected String value3;
    protected String value4;
    protected String value5;
    /**
     * Opened on each run by initDebugStream and closed by cleanup. It is null when no debug file
     * is set, and createSession uses that to decide whether to enable debugging.
     */
    protected PrintStream debugStream;


    public HttpRequestAction() {
        super(encodedStrings[0]);
    }


    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }


    public String getDescription() {
        return DESCRIPTION;
    }


    public void setUrl(String url) {
        Assert.isValidString(url);
        this.url = url;
    }


    public void setMethod(String method) {
        Assert.isValidString(method);
        this.method = method;
    }


    public void setDebugFile(String debugFile) {
        this.debugFile = debugFile;
    }


    /**
     * Stores the text lowercased so that the match in assertExpectedResponse ignores case.
     */
    public void setExpectedResponse(String response) {
        Assert.isValidString(response);
        this.expectedResponse = response.toLowerCase();
    }


    public void setParameter1(String parameter1) {
        this.parameter1 = parameter1;
    }


    public void setParameter2(String parameter2) {
        this.parameter2 = parameter2;
    }


    public void setParameter3(String parameter3) {
        this.parameter3 = parameter3;
    }


    public void setParameter4(String parameter4) {
        this.parameter4 = parameter4;
    }


    public void setParameter5(String parameter5) {
        this.parameter5 = parameter5;
    }


    public void setValue1(String value1) {
        this.value1 = value1;
    }


    public void setValue2(String value2) {
        this.value2 = value2;
    }


    public void setValue3(String value3) {
        this.value3 = value3;
    }


    public void setValue4(String value4) {
        this.value4 = value4;
    }


    public void setValue5(String value5) {
        this.value5 = value5;
    }


    @Override
    protected void execute() throws Exception {
        // setResultMessage is reached only when executeRequest returns normally, so a failed
        // request or a missing expected text propagates the exception instead.
        executeRequest();
        setResultMessage();
    }


    protected void executeRequest() throws Exception {
        try {
            // Must run before createSession, which reads debugStream.
            initDebugStream();
            HttpClient2 session = createSession();
            HttpRequest request = createRequest();

            // Only the response body is inspected; status and headers take no part in success or
            // failure here.
            assertExpectedResponse(session.execute(request).getBody());
        } finally {
            // Runs even when building the client or request, sending it, or checking the body
            // throws, so the debug file is closed on every path.
            cleanup();
        }
    }


    protected void setResultMessage() {
        resultMessage = encodedStrings[1];
    }


    protected HttpRequest createRequest() throws Exception {
        HttpRequest request = new HttpRequest(url, method);
        // A pair is appended only when both its name and its value pass StringTools.isValidString.
        // For example, parameter2 set with value2 unset adds nothing, and the later pairs are
        // still checked. Pairs are appended in the order 1 to 5.
        if(StringTools.isValidString(parameter1) && StringTools.isValidString(value1)) {
            request.appendParameter(parameter1, value1);
        }
        if(StringTools.isValidString(parameter2) && StringTools.isValidString(value2)) {
            request.appendParameter(parameter2, value2);
        }
        if(StringTools.isValidString(parameter3) && StringTools.isValidString(value3)) {
            request.appendParameter(parameter3, value3);
        }
        if(StringTools.isValidString(parameter4) && StringTools.isValidString(value4)) {
            request.appendParameter(parameter4, value4);
        }
        if(StringTools.isValidString(parameter5) && StringTools.isValidString(value5)) {
            request.appendParameter(parameter5, value5);
        }
        return request;
    }


    protected void initDebugStream() throws Exception {
        // Opens the file in append mode, so each run adds to the existing debug output instead of
        // replacing it.
        debugStream = StringTools.isValidString(debugFile)
                ? new PrintStream(new FileOutputStream(debugFile, true))
                : null;
    }


    protected HttpClient2 createSession() {
        HttpClient2 session = new HttpClient2();
        if(debugStream != null) {
            session.setDebug(true);
            session.setOutput(debugStream);
        }
        return session;
    }


    protected void assertExpectedResponse(String body) throws Exception {
        // Both sides are lowercased. A body containing "Status: OK" therefore satisfies an
        // expected response of "ok", because indexOf finds "ok" in "status: ok".
        if (body.toLowerCase().indexOf(expectedResponse.toLowerCase()) == -1) {
            throw new Exception(String.format(encodedStrings[2], expectedResponse));
        }
    }


    protected void cleanup() {
        IOTools.close(debugStream);
    }

    /**
     * Only a one-character input is altered, by XOR with a fixed character. Longer and empty
     * inputs pass through unchanged.
     */
    private static char[] prepareChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= 'a';
        }
        return c;
    }
    /**
     * XORs each character in place with one of five keys chosen by its index modulo 5; for
     * example, index 7 uses the key for case 2. It then interns the result so that equal strings
     * share one instance.
     */
    private static String decodeString(char[] data) {
        int dataLength = data.length;
        int remainder = dataLength;
        for (int i = 0; remainder > i; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 0x0033;
                    break;
                case 1:
                    key = 0x007D;
                    break;
                case 2:
                    key = 0x0004;
                    break;
                case 3:
                    key = 0x0052;
                    break;
                default:
                    key = 0x0061;
                    break;
            }
            data[i] ^= key ;
        }
        return new String(data).intern();
    }


    /**
     * Declared after the other constants, but read only by the constructor and instance methods.
     * Those run after class initialization finishes, so the entries are set when used.
     */
    static private final String[] encodedStrings = {
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars(""))
    };
}
