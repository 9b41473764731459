package com.elrorio.inet.sftp.requests;

import com.elrorio.inet.file.JFileType;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.v4.packets.SftpFileAttributes2;

/**
 * Makes the requests for SFTP protocol version 4, whose attributes carry the file type.
 */
public class RequestFactory4 implements RequestFactory {

    public int getVersion() {
        return 4;
    }

    public AttributesRequest createAttributesRequest() {
        return new AttributesRequest() {
            // Uses the version 4 type field, falling back to permission bits when the attributes
            // are of the older kind.
            protected JFileType getType() {
                return attributes instanceof SftpFileAttributes2 ? ((SftpFileAttributes2) attributes).getType() : super.getType();
            }
        };
    }

    public SetAttributesRequest createSetAttributesRequest() {
        return new SetAttributesRequest() {
            // Makes setstat send version 4 attributes.
            protected SftpFileAttributes createAttributes() {
                return new SftpFileAttributes2();
            }
        };
    }

    /**
     * Realpath is the same as in earlier versions.
     */
    public RealPathRequest createRealPathRequest() {
        return new RealPathRequest();
    }
}
