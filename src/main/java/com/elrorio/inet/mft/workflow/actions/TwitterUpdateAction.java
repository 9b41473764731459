/*
 * Posts a status update through the request helper inherited from AbstractTwitterAction. execute
 * first has init cut the status with truncate to at most 140, then sends that text as the single
 * request parameter and turns an error response into an exception. Only when no exception occurs
 * does it format a result message from the same prepared text. Both sendUpdate and
 * setResultMessage read preparedText, so init must run before them.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.util.CollectionTools;
import com.elrorio.util.Pair;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.MemoField;

import java.net.URL;
import java.util.Map;

public class TwitterUpdateAction extends AbstractTwitterAction {

    protected String status;

    /**
     * Set by init and read by sendUpdate and setResultMessage, so the result message shows exactly
     * the text that was sent.
     */
    protected String preparedText;

    private static final String[] strings;

    static {
        // Index 0 formats errors, 1 names the superclass, 3 is the request URL, 2 is the other
        // sendRequest argument, 4 is the parameter key, and 5 formats the result from the prepared
        // text.
        strings = new String[] {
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
                        new MemoField(),
                        true,
                        false),
                TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
                LOG_ACTION_DESCRIPTOR
        };
    }

    protected static final String DESCRIPTION;

    protected static final PropertyDescriptor[] DESCRIPTORS;

    protected static final int MAX_STATUS_LENGTH = 140;

    public TwitterUpdateAction() {
        super(strings[1]);
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    protected void execute() throws Exception {
        init();
        sendUpdate();
        setResultMessage();
    }

    protected void init() {
        preparedText = truncate(this.status, MAX_STATUS_LENGTH);
    }

    protected void sendUpdate() throws Exception {
        // A single-entry map built from one Pair, keyed by strings[4].
        Map<String, String> params = CollectionTools.<String, String>map(
                Pair.<String, String>pair(strings[4], preparedText));

        Response response = sendRequest(new URL(strings[3]), strings[2], params);
        assertNoErrors(response);
    }

    protected void assertNoErrors(Response response) throws Exception {
        // A response for which error() is true is raised as an exception carrying its code and
        // message, and this skips setResultMessage.
        if (response.error()) {
            throw new Exception(String.format(strings[0], response.code, response.message));
        }
    }

    protected void setResultMessage() {
        resultMessage = String.format(strings[5], preparedText);
    }

    /**
     * Flips the bits of a lone character with a fixed mask; input of any other length is returned
     * unchanged.
     */
    private static char[] prepareChars(String encrypted) {
        char[] chars = encrypted.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 1);
        }

        return chars;
    }

    private static String decodeString(char[] chars) {
        // Each character is XORed in place with a key picked by position modulo 5; for example,
        // index 5 uses keys[0]. The result is interned.
        char[] keys = new char[] { 48, 86, 105, 18, 1 };
        for (int i = 0, length = chars.length; i < length; i++) {
            char key = keys[i % 5];
            chars[i] = (char) (chars[i] ^ key);
        }

        return new String(chars).intern();
    }
}
