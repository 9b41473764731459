package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.file.JFilePermissions;
import com.elrorio.inet.file.JFileType;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.ssh.types.SshUint64;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The file attributes of SFTP version 4: flags, a type byte, then size, owner and group names, permissions, access,
 * create and modify times (int64 seconds, with nanoseconds when subsecond times are present), ACL and extensions.
 */
public class SftpFileAttributes2 extends SftpFileAttributes {

    /**
     * Codes for the version 4 type byte.
     */
    public static final int SSH_FILEXFER_TYPE_REGULAR = 1;
    public static final int SSH_FILEXFER_TYPE_DIRECTORY = 2;
    public static final int SSH_FILEXFER_TYPE_SYMLINK = 3;
    public static final int SSH_FILEXFER_TYPE_SPECIAL = 4;
    public static final int SSH_FILEXFER_TYPE_UNKNOWN = 5;

    protected JFileType type = JFileType.UNKNOWN;
    protected String owner = "";
    protected String group = "";
    protected long createTime = 0;
    protected long atimeNsec = 0;
    protected long createTimeNsec = 0;
    protected long mtimeNsec = 0;
    protected byte[] acl = new byte[0];

    /**
     * Installs version 4 flags so the cast in flags2() holds. readFrom() replaces them with the
     * received flags.
     */
    public SftpFileAttributes2() {
        flags = new AttributePresenceFlags2();
    }

    /**
     * Field order is flags, type byte, size, owner and group, permissions, access time, create
     * time, modify time, ACL, then extensions. writeTo() must keep this order, and each optional
     * field is read only when its flag is set.
     */
    public static SftpFileAttributes2 readFrom(InputStream in, String encoding) throws IOException {
        SftpFileAttributes2 result = new SftpFileAttributes2();
        AttributePresenceFlags2 flags = AttributePresenceFlags2.readFrom(in, encoding);
        result.flags = flags;
        // Unlike the other fields, the type byte is always present, with no flag.
        result.type = toFileType(SshByte.readValue(in));
        if (flags.isSizePresent()) {
            result.size = SshUint64.readLongFrom(in);
        }
        if (flags.isOwnerGroupPresent()) {
            result.owner = SshString.readValue(in, encoding);
            result.group = SshString.readValue(in, encoding);
        }
        if (flags.isPermissionsPresent()) {
            result.permissions = new JFilePermissions(SshUint32.readIntFrom(in));
        }
        // Times are uint64 seconds. A uint32 nanosecond field follows each present time only when
        // subsecond times are flagged.
        if (flags.isAccessTimePresent()) {
            result.atime = SshUint64.readLongFrom(in);
            if (flags.isSubsecondTimesPresent()) {
                result.atimeNsec = SshUint32.readLongFrom(in);
            }
        }
        if (flags.isCreateTimePresent()) {
            result.createTime = SshUint64.readLongFrom(in);
            if (flags.isSubsecondTimesPresent()) {
                result.createTimeNsec = SshUint32.readLongFrom(in);
            }
        }
        if (flags.isModifyTimePresent()) {
            result.mtime = SshUint64.readLongFrom(in);
            if (flags.isSubsecondTimesPresent()) {
                result.mtimeNsec = SshUint32.readLongFrom(in);
            }
        }
        if (flags.isAclPresent()) {
            // The ACL is kept as raw bytes and is not decoded.
            result.acl = SshString.readValue(in);
        }
        if (flags.isExtendedPresent()) {
            // An extension count, then name and data pairs: the name is decoded with encoding, the
            // data kept as raw bytes. A count of zero or below reads nothing.
            int count = SshUint32.readIntFrom(in);
            for (int i = 0; i < count; i++) {
                result.setExtension(SshString.readValue(in, encoding), SshString.readValue(in));
            }
        }
        return result;
    }

    private AttributePresenceFlags2 flags2() {
        return (AttributePresenceFlags2) flags;
    }

    /**
     * Code 4 (special), code 5 and any other unlisted code all become UNKNOWN. So a FIFO written
     * as SPECIAL reads back as UNKNOWN.
     */
    public static JFileType toFileType(int code) {
        switch (code) {
            case SSH_FILEXFER_TYPE_REGULAR:
                return JFileType.REGULAR;
            case SSH_FILEXFER_TYPE_DIRECTORY:
                return JFileType.DIRECTORY;
            case SSH_FILEXFER_TYPE_SYMLINK:
                return JFileType.SYMBOLIC;
            default:
                return JFileType.UNKNOWN;
        }
    }

    /**
     * FIFO, socket, character and block devices all share the SPECIAL code. Any other type maps to
     * UNKNOWN.
     */
    public static int toTypeCode(JFileType type) {
        if (type == JFileType.REGULAR) {
            return SSH_FILEXFER_TYPE_REGULAR;
        }
        if (type == JFileType.DIRECTORY) {
            return SSH_FILEXFER_TYPE_DIRECTORY;
        }
        if (type == JFileType.SYMBOLIC) {
            return SSH_FILEXFER_TYPE_SYMLINK;
        }
        if (type == JFileType.FIFO || type == JFileType.SOCKET || type == JFileType.CHAR_ORIENTED
                || type == JFileType.BLOCK_ORIENTED) {
            return SSH_FILEXFER_TYPE_SPECIAL;
        }
        return SSH_FILEXFER_TYPE_UNKNOWN;
    }

    public JFileType getType() {
        return type;
    }

    /**
     * No flag changes here, because the type byte is always written.
     */
    public void setType(JFileType type) {
        this.type = type;
    }

    public String getOwner() {
        return owner;
    }

    /**
     * Owner and group share one flag, so setting either one sends both.
     */
    public void setOwner(String owner) {
        this.owner = owner;
        flags2().setOwnerGroupPresent();
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
        flags2().setOwnerGroupPresent();
    }

    /**
     * Marks access time present. In version 4 that bit covers access time alone.
     */
    public void setAtime(long atime) {
        this.atime = atime;
        flags2().setAccessTimePresent();
    }

    public void setMtime(long mtime) {
        this.mtime = mtime;
        flags2().setModifyTimePresent();
    }

    public long getCreateTime() {
        return createTime;
    }

    /**
     * Writes in the same order readFrom() reads. The type byte is always written, and optional
     * fields only when flagged.
     */
    public void writeTo(OutputStream out, String encoding) throws IOException {
        AttributePresenceFlags2 flags = flags2();
        flags.writeTo(out);
        SshByte.writeValue(toTypeCode(type), out);
        if (flags.isSizePresent()) {
            SshUint64.writeLongTo(size, out);
        }
        if (flags.isOwnerGroupPresent()) {
            SshString.writeValue(owner, encoding, out);
            SshString.writeValue(group, encoding, out);
        }
        if (flags.isPermissionsPresent()) {
            SshUint32.writeIntTo(permissions.intValue(), out);
        }
        if (flags.isAccessTimePresent()) {
            SshUint64.writeLongTo(atime, out);
            if (flags.isSubsecondTimesPresent()) {
                SshUint32.writeLongTo(atimeNsec, out);
            }
        }
        if (flags.isCreateTimePresent()) {
            SshUint64.writeLongTo(createTime, out);
            if (flags.isSubsecondTimesPresent()) {
                SshUint32.writeLongTo(createTimeNsec, out);
            }
        }
        if (flags.isModifyTimePresent()) {
            SshUint64.writeLongTo(mtime, out);
            if (flags.isSubsecondTimesPresent()) {
                SshUint32.writeLongTo(mtimeNsec, out);
            }
        }
        if (flags.isAclPresent()) {
            SshString.writeValue(acl, out);
        }
        writeExtensionsTo(out, encoding);
    }
}
