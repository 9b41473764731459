package com.elrorio.inet.sftp.impl.v1.assemblers;

import com.elrorio.inet.sftp.impl.v1.messages.Attrs;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.ssh.types.SshUint64;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Writes and reads the ATTRS structure of SFTP versions 1 to 3: uint32 flags, then the size, uid and gid,
 * permissions, access and modification times and extensions the flags announce.
 */
public final class AttrsAssembler {

    public static final int SSH_FILEXFER_ATTR_SIZE = 0x01;
    public static final int SSH_FILEXFER_ATTR_UIDGID = 0x02;
    public static final int SSH_FILEXFER_ATTR_PERMISSIONS = 0x04;
    public static final int SSH_FILEXFER_ATTR_ACMODTIME = 0x08;
    /**
     * As an int, this bit is negative, so it is tested with != 0 and not with > 0.
     */
    public static final int SSH_FILEXFER_ATTR_EXTENDED = 0x80000000;

    private AttrsAssembler() {
    }

    public static void store(Attrs attrs, OutputStream out) throws IOException {
        // uid and gid share one flag, so both are written only when both are set. If just one is
        // set, neither is written. The same holds for atime and mtime.
        boolean uidGid = attrs.getUid() != null && attrs.getGid() != null;
        boolean times = attrs.getAtime() != null && attrs.getMtime() != null;
        // For example, size and permissions alone give flags 0x01 | 0x04 = 0x05.
        int flags = 0;
        if (attrs.getSize() != null) {
            flags |= SSH_FILEXFER_ATTR_SIZE;
        }
        if (uidGid) {
            flags |= SSH_FILEXFER_ATTR_UIDGID;
        }
        if (attrs.getPermissions() != null) {
            flags |= SSH_FILEXFER_ATTR_PERMISSIONS;
        }
        if (times) {
            flags |= SSH_FILEXFER_ATTR_ACMODTIME;
        }
        if (!attrs.getExtensions().isEmpty()) {
            flags |= SSH_FILEXFER_ATTR_EXTENDED;
        }
        // Fields follow in flag-bit order: size, uid/gid, permissions, times, extensions. restore
        // reads them in the same order.
        SshUint32.writeIntTo(flags, out);
        if (attrs.getSize() != null) {
            SshUint64.writeLongTo(attrs.getSize().longValue(), out);
        }
        if (uidGid) {
            SshUint32.writeIntTo(attrs.getUid().intValue(), out);
            SshUint32.writeIntTo(attrs.getGid().intValue(), out);
        }
        if (attrs.getPermissions() != null) {
            SshUint32.writeIntTo(attrs.getPermissions().intValue(), out);
        }
        if (times) {
            SshUint32.writeLongTo(attrs.getAtime().longValue(), out);
            SshUint32.writeLongTo(attrs.getMtime().longValue(), out);
        }
        if (!attrs.getExtensions().isEmpty()) {
            SshUint32.writeIntTo(attrs.getExtensions().size(), out);
            for (Iterator iterator = attrs.getExtensions().iterator(); iterator.hasNext(); ) {
                // Extension types are byte arrays. Each is written as a string and followed by its
                // value.
                byte[] type = (byte[]) iterator.next();
                SshString.writeValue(type, out);
                SshString.writeValue(attrs.getExtension(type), out);
            }
        }
    }

    public static Attrs restore(InputStream in) throws IOException {
        int flags = SshUint32.readIntFrom(in);
        Long size = null;
        Integer uid = null;
        Integer gid = null;
        Integer permissions = null;
        Long atime = null;
        Long mtime = null;
        // This stays null, not empty, when the extended flag is absent.
        Map extensions = null;
        if ((flags & SSH_FILEXFER_ATTR_SIZE) != 0) {
            size = Long.valueOf(SshUint64.readLongFrom(in));
        }
        if ((flags & SSH_FILEXFER_ATTR_UIDGID) != 0) {
            uid = Integer.valueOf(SshUint32.readIntFrom(in));
            gid = Integer.valueOf(SshUint32.readIntFrom(in));
        }
        if ((flags & SSH_FILEXFER_ATTR_PERMISSIONS) != 0) {
            permissions = Integer.valueOf(SshUint32.readIntFrom(in));
        }
        if ((flags & SSH_FILEXFER_ATTR_ACMODTIME) != 0) {
            // Read as long so that times of 2^31 and above stay non-negative.
            atime = Long.valueOf(SshUint32.readLongFrom(in));
            mtime = Long.valueOf(SshUint32.readLongFrom(in));
        }
        if ((flags & SSH_FILEXFER_ATTR_EXTENDED) != 0) {
            extensions = new HashMap();
            // A count of 0 still yields an empty, non-null map.
            long count = SshUint32.readLongFrom(in);
            for (long i = 0; i < count; i++) {
                // Java evaluates arguments left to right, so the name is read before the value. A
                // repeated name keeps the last value.
                extensions.put(SshString.readValue(in), SshString.readValue(in));
            }
        }
        return new Attrs(size, uid, gid, permissions, atime, mtime, extensions);
    }
}
