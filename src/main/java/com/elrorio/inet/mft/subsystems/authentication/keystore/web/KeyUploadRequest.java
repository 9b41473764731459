/*
 * Wraps a web request that uploads a public key file. It reports its name, the chosen
 * KeyFileFormat and the uploaded file part, and it sends itself to a KeyUploadEventHandler.
 * Checking is done by FormValidator.validateUpload. The file is read only when the servlet request
 * is multipart.
 */
package com.elrorio.inet.mft.subsystems.authentication.keystore.web;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.multipart.MultipartFile;
import com.elrorio.inet.mft.transport.web.multipart.MultipartHttpServletRequest;
import com.elrorio.util.event.EventHandler;

import javax.servlet.http.HttpServletRequest;

public class KeyUploadRequest extends KeyStoreWebMsg<FormValidator<KeyUploadRequest>>
    implements FormKeyed
{

    /**
     * By use, strings[0] is the request name, strings[1] the multipart field holding the file, and
     * strings[2] the format parameter name.
     */
    private static final String[] strings = {
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))
    };

    public KeyUploadRequest(RequestContext requestContext, ResponseContext responseContext)
    {
        super(requestContext, responseContext);
    }

    @Override
    public String getName()
    {
        return strings[0];
    }

    @Override
    public String getParametersString()
    {
        return "";
    }

    public String formKey()
    {
        return requestContext.getParameter("", "");
    }

    public KeyFileFormat getFormat()
    {
        // Converts the format parameter to a KeyFileFormat constant, passing null as the default.
        return requestContext.getParameterEnum(strings[2], KeyFileFormat.class, null);
    }

    public MultipartFile getUploadedFile()
    {
        HttpServletRequest request = requestContext.getRequest();
        // Requests that are not multipart carry no file part, so callers get null and must handle
        // it.
        if(request instanceof MultipartHttpServletRequest)
            return ((MultipartHttpServletRequest)request).getFile(strings[1]);
        else
            return null;
    }

    /**
     * The cast throws ClassCastException when the handler is not a KeyUploadEventHandler.
     */
    @Override
    protected void accept(EventHandler eventHandler)
    {
        ((KeyUploadEventHandler)eventHandler).handle(this);
    }

    @Override
    protected void validate(FormValidator<KeyUploadRequest> validator, ResponseResult result)
    {
        // Validation is delegated so that the validator can report upload problems into result.
        validator.validateUpload(this, result);
    }

    /**
     * Returns the characters; a single-character input is XORed with a fixed value first.
     */
    private static char[] decodeChars(String s)
    {
        char rv1[] = s.toCharArray();
        if(rv1.length == 1)
            rv1[0] ^= 0x27;
        return rv1;
    }

    /**
     * XORs each character in place with a key chosen by position modulo 5 and returns the interned
     * string.
     */
    private static String decodeString(char rv1[])
    {
        int l = rv1.length;
        char rv2[] = rv1;
        for(int i = 0; l > i; i++)
        {
            rv2[i] = (char)(rv2[i] ^ (i % 5 == 0 ? 95 : i % 5 == 1 ? 32 : i % 5 == 2 ? 13 : i % 5 == 3 ? 113 : 39));
            l = l;
        }

        return (new String(rv2)).intern();
    }

}
