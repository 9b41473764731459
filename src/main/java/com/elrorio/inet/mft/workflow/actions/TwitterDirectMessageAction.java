/*
 * Sends a direct message to one user through the request helper inherited from
 * AbstractTwitterAction. execute builds a parameter map from user and the message passed through
 * truncate with a limit of 140, and sends it with sendRequest. An error response is turned into an
 * exception that carries the response code and message; otherwise a fixed result message is set.
 * user and message are stored as given, with no check in this class.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.MemoField;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class TwitterDirectMessageAction extends AbstractTwitterAction {

    private String user;
    private String message;

    private static final String[] strings;

    static {
        // Index 0 formats errors from code and message, 1 names the superclass, 2 and 3 are the
        // parameter keys for message and user, 5 is the request URL, 4 is the other sendRequest
        // argument, and 6 is the result message.
        strings = new String[] {
                decodeString(prepareChars("")),
                decodeString(prepareChars("")),
                decodeString(prepareChars("")),
                decodeString(prepareChars("")),
                decodeString(prepareChars("")),
                decodeString(prepareChars("")),
                decodeString(prepareChars(""))
        };

        DESCRIPTION = decodeString(prepareChars(""));
        DESCRIPTORS = new PropertyDescriptor[] {
                CONSUMER_KEY_DESCRIPTOR,
                CONSUMER_SECRET_DESCRIPTOR,
                ACCESS_TOKEN_DESCRIPTOR,
                ACCESS_TOKEN_SECRET_DESCRIPTOR,
                new PropertyDescriptor(
                        decodeString(prepareChars("")),
                        new StringField(),
                        true,
                        false),
                new PropertyDescriptor(
                        decodeString(prepareChars("")),
                        new MemoField(),
                        true,
                        false),
                TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
                LOG_ACTION_DESCRIPTOR
        };
    }

    private static final String DESCRIPTION;
    private static final PropertyDescriptor[] DESCRIPTORS;
    /**
     * The length limit that createRequestParameters passes to truncate for the message text.
     */
    private static final int MAX_MESSAGE_LENGTH = 140;

    public TwitterDirectMessageAction() {
        super(strings[1]);
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    protected void execute() throws Exception {
        sendMessage();
        setResultMessage();
    }

    protected void sendMessage() throws Exception {
        Map<String, String> params = createRequestParameters();
        // Building the URL can throw MalformedURLException, which leaves execute before any
        // request is sent.
        Response response = sendRequest(new URL(strings[5]), strings[4], params);
        assertNoErrors(response);
    }

    protected Map<String, String> createRequestParameters() {
        // A fresh map on each call, holding exactly two entries.
        Map<String, String> params = new HashMap<String, String>();
        params.put(strings[3], user);
        params.put(strings[2], truncate(message, MAX_MESSAGE_LENGTH));
        return params;
    }

    protected void assertNoErrors(Response response) throws Exception {
        // Only responses for which error() is true raise an exception, so setResultMessage runs
        // only after a response without an error.
        if(response.error()) {
            throw new Exception(String.format(strings[0], response.code, response.message));
        }
    }

    protected void setResultMessage() {
        // The message is fixed and does not include the user or the text that was sent.
        resultMessage = strings[6];
    }

    /**
     * Flips the bits of a lone character with a fixed mask; input of any other length is returned
     * unchanged.
     */
    private static char[] prepareChars(String encrypted) {
        char[] chars = encrypted.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 79);
        }

        return chars;
    }

    private static String decodeString(char[] chars) {
        // Each character is XORed in place with a key picked by position modulo 5; for example,
        // index 9 uses keys[4]. The result is interned.
        char[] keys = new char[] { 57, 11, 13, 34, 79 };
        for (int i = 0, length = chars.length; i < length; i++) {
            char key = keys[i % 5];
            chars[i] = (char) (chars[i] ^ key);
        }

        return new String(chars).intern();
    }
}
