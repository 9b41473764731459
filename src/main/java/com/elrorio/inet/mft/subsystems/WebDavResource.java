/*
 * Resource backed by a WebDAV file transfer. Querying isClosed first calls close(), then returns
 * true.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.filetransfer.WebDavFileTransfer;
import com.elrorio.util.resources.ResourceDescriptor;

public class WebDavResource extends FileTransferResource {

    
    public WebDavResource(ResourceDescriptor descriptor, WebDavFileTransfer webDav) {
        super(descriptor, webDav);
    }

    @Override
    public boolean isClosed() {
        close();
        return true;
    }
}
