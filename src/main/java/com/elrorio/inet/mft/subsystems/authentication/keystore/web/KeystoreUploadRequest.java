/*
 * Represents a keystore file upload. getUploadedFile pulls the file part out of the servlet
 * request when the request arrived as multipart. The framework checks the request with
 * FormValidator.validateFile and then passes it to a KeystoreUploadEventHandler. The part name and
 * the request name come from a two-entry table decoded at class load.
 */
package com.elrorio.inet.mft.subsystems.authentication.keystore.web;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.multipart.MultipartFile;
import com.elrorio.inet.mft.transport.web.multipart.MultipartHttpServletRequest;
import com.elrorio.util.event.EventHandler;

import javax.servlet.http.HttpServletRequest;

public class KeystoreUploadRequest
        extends KeyStoreWebMsg<FormValidator<KeystoreUploadRequest>>
        implements FormKeyed {

    private static final String[] strings = new String[]{
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };

    public KeystoreUploadRequest(RequestContext request, ResponseContext response) {
        super(request, response);
    }

    @Override
    public String getName() {
        return strings[1];
    }

    @Override
    public String getParametersString() {
        return "";
    }

    public String formKey() {
        return requestContext.getParameter("", "");
    }

    public MultipartFile getUploadedFile() {
        // Only a MultipartHttpServletRequest exposes file parts, so any other request type yields
        // null, and callers must expect null.
        HttpServletRequest request = requestContext.getRequest();
        if (request instanceof MultipartHttpServletRequest) {
            // The part is looked up under table entry 0, and whatever getFile returns is passed
            // back unchanged.
            MultipartFile uploadedFile = ((MultipartHttpServletRequest) request).getFile(strings[0]);
            return uploadedFile;
        } else return null;
    }

    /**
     * The unchecked cast requires a KeystoreUploadEventHandler; any other handler raises
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((KeystoreUploadEventHandler) handler).handle(this);
    }

    @Override
    protected void validate(FormValidator<KeystoreUploadRequest> validator, ResponseResult result) {
        validator.validateFile(this, result);
    }

    // XOR-decodes the string table
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input has its char flipped here before the keyed pass.
        if (chars.length == 1) chars[0] ^= 27;
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            int key;
            // Keys repeat every five chars by index modulo 5, and the chars are XORed in place
            // before the String is built and interned.
            switch (i % 5) {
                case 0:
                    key = 94;
                    break;
                case 1:
                    key = 21;
                    break;
                case 2:
                    key = 112;
                    break;
                case 3:
                    key = 44;
                    break;
                default:
                    key = 27;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }

}
