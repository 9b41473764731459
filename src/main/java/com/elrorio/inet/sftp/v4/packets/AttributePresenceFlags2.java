package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;

/**
 * The attribute flags of SFTP version 4: size, permissions, access, create and modify times, ACL, owner and group,
 * subsecond times and extensions. The access time uses the flag of version 3's access and modify times.
 */
public class AttributePresenceFlags2 extends SftpFileAttributes.AttributePresenceFlags {

    /**
     * Version 4 uses bit 0x08 for access time alone, so it shares the inherited acModTimePresent
     * field. Bits 0x10 to 0x100 are new in version 4.
     */
    protected static final int SSH_FILEXFER_ATTR_ACCESSTIME = 0x08;
    protected static final int SSH_FILEXFER_ATTR_CREATETIME = 0x10;
    protected static final int SSH_FILEXFER_ATTR_MODIFYTIME = 0x20;
    protected static final int SSH_FILEXFER_ATTR_ACL = 0x40;
    protected static final int SSH_FILEXFER_ATTR_OWNERGROUP = 0x80;
    protected static final int SSH_FILEXFER_ATTR_SUBSECOND_TIMES = 0x100;

    protected boolean createTimePresent = false;
    protected boolean modifyTimePresent = false;
    protected boolean aclPresent = false;
    protected boolean ownerGroupPresent = false;
    protected boolean subsecondTimesPresent = false;

    /**
     * Bits not tested here are ignored, and encoding is unused. For example, a mask of 0x90 sets
     * createTimePresent and ownerGroupPresent only.
     */
    public static AttributePresenceFlags2 readFrom(InputStream in, String encoding) throws IOException {
        AttributePresenceFlags2 result = new AttributePresenceFlags2();
        int mask = SshUint32.readIntFrom(in);
        result.sizePresent = (mask & SSH_FILEXFER_ATTR_SIZE) != 0;
        result.permissionsPresent = (mask & SSH_FILEXFER_ATTR_PERMISSIONS) != 0;
        result.acModTimePresent = (mask & SSH_FILEXFER_ATTR_ACCESSTIME) != 0;
        result.createTimePresent = (mask & SSH_FILEXFER_ATTR_CREATETIME) != 0;
        result.modifyTimePresent = (mask & SSH_FILEXFER_ATTR_MODIFYTIME) != 0;
        result.aclPresent = (mask & SSH_FILEXFER_ATTR_ACL) != 0;
        result.ownerGroupPresent = (mask & SSH_FILEXFER_ATTR_OWNERGROUP) != 0;
        result.subsecondTimesPresent = (mask & SSH_FILEXFER_ATTR_SUBSECOND_TIMES) != 0;
        result.extendedPresent = (mask & SSH_FILEXFER_ATTR_EXTENDED) != 0;
        return result;
    }

    public boolean isAccessTimePresent() {
        return acModTimePresent;
    }

    public void setAccessTimePresent() {
        acModTimePresent = true;
    }

    public boolean isCreateTimePresent() {
        return createTimePresent;
    }

    public void setCreateTimePresent() {
        createTimePresent = true;
    }

    public boolean isModifyTimePresent() {
        return modifyTimePresent;
    }

    public void setModifyTimePresent() {
        modifyTimePresent = true;
    }

    /**
     * ACL and subsecond times have no setters, so only readFrom() can turn them on.
     */
    public boolean isAclPresent() {
        return aclPresent;
    }

    public boolean isOwnerGroupPresent() {
        return ownerGroupPresent;
    }

    public void setOwnerGroupPresent() {
        ownerGroupPresent = true;
    }

    public boolean isSubsecondTimesPresent() {
        return subsecondTimesPresent;
    }

    /**
     * The inverse of readFrom(): each present flag adds its bit. For example, create time plus
     * owner and group gives 0x10 | 0x80 = 0x90.
     */
    protected int asInteger() {
        int result = 0;
        if (sizePresent) {
            result |= SSH_FILEXFER_ATTR_SIZE;
        }
        if (permissionsPresent) {
            result |= SSH_FILEXFER_ATTR_PERMISSIONS;
        }
        if (acModTimePresent) {
            result |= SSH_FILEXFER_ATTR_ACCESSTIME;
        }
        if (createTimePresent) {
            result |= SSH_FILEXFER_ATTR_CREATETIME;
        }
        if (modifyTimePresent) {
            result |= SSH_FILEXFER_ATTR_MODIFYTIME;
        }
        if (aclPresent) {
            result |= SSH_FILEXFER_ATTR_ACL;
        }
        if (ownerGroupPresent) {
            result |= SSH_FILEXFER_ATTR_OWNERGROUP;
        }
        if (subsecondTimesPresent) {
            result |= SSH_FILEXFER_ATTR_SUBSECOND_TIMES;
        }
        if (extendedPresent) {
            result |= SSH_FILEXFER_ATTR_EXTENDED;
        }
        return result;
    }
}
