/*
 * Receives progress callbacks from Commons FileUpload and copies them onto the upload progress
 * token tied to the request context. The token is looked up again on every callback. The bytes
 * read are written each time, but the total length is written only once.
 */
package com.elrorio.inet.mft.transport.web.multipart;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.tokens.UploadProgressToken;
import com.elrorio.util.Assert;

import org.apache.commons.fileupload.ProgressListener;

public class UploadProgressListener implements ProgressListener {

    protected final RequestContext context;

    private boolean contentLengthSet;

    public UploadProgressListener(RequestContext context) {
        Assert.notNull(context);
        this.context = context;
    }

    /**
     * A call that finds no token changes nothing, including the one-time flag, so the content
     * length is set on the first callback that does find a token.
     */
    public final void update(long uploadedBytes, long totalBytes, int fileId) {

        final UploadProgressToken token = UploadProgressToken.getToken(context);

        if (token != null) {
            setBytesUploaded(token, uploadedBytes);

            if (!contentLengthSet) {
                setContentLength(token, totalBytes);
                contentLengthSet = true;
            }
        }
    }

    /**
     * update is final, so these protected methods are the points a subclass can override to change
     * how values reach the token.
     */
    protected void setBytesUploaded(UploadProgressToken token, long bytesUploaded) {
        token.setBytesUploaded(bytesUploaded);
    }

    protected void setContentLength(UploadProgressToken token, long contentLength) {
        // fall back to the request's content length when no positive length is reported
        token.setContentLength(contentLength > 0 ? contentLength : context.getContentLength());
    }
}
