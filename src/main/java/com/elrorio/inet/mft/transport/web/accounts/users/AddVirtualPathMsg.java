/*
 * Describes a virtual path entry using request parameters. It covers the virtual and real paths, a
 * resource value, a location type, creation and indexing flags, upload encryption and a rule
 * switch. It also covers ten per-operation permission flags plus secured and denied flags. Every
 * getter looks up a parameter whose name comes from a 22-entry static table, so renaming a form
 * field means changing the table, not the getters. The message checks itself with a
 * VirtualPathValidator and is delivered to a handler implementing the nested Handler.
 */
package com.elrorio.inet.mft.transport.web.accounts.users;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.util.event.EventHandler;

public class AddVirtualPathMsg extends BaseVirtualPathMsg<VirtualPathValidator<? extends AddVirtualPathMsg>> {

    /**
     * All 22 entries are used. Index 0 serves twice: as the resource parameter name and as the
     * value isRemoteFile compares against.
     */
    static private final String[] strings = {decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare(""))};

    public AddVirtualPathMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return strings[14];
    }

    /**
     * Path and resource strings default to empty when absent.
     */
    public String getPath() {
        return requestContext.getParameter(strings[19], "");
    }

    public String getRealPath() {
        return requestContext.getParameter(strings[13], "");
    }

    public String getResource() {
        return requestContext.getParameter(strings[0], "");
    }

    /**
     * Calls equals on the table entry, so a null parameter gives false rather than an exception.
     * isLocalFile and isRemoteFile test the same parameter against different entries.
     */
    public boolean isLocalFile() {
        return strings[12].equals(requestContext.getParameter(strings[4]));
    }

    public boolean isRemoteFile() {
        return strings[0].equals(requestContext.getParameter(strings[4]));
    }

    /**
     * Boolean flags use getParameterBoolean with no explicit default.
     */
    public boolean isCreateIfNotExists() {
        return requestContext.getParameterBoolean(strings[11]);
    }

    public boolean isIndexable() {
        return requestContext.getParameterBoolean(strings[17]);
    }

    //pgp encryption
    public boolean isPgpEncryptUploads() {
        return requestContext.getParameterBoolean(strings[5]);
    }

    //dlp settings
    public boolean isDlpEnabled() {
        return requestContext.getParameterBoolean(strings[3]);
    }

    //permissions
    public boolean isFileDownloadingAllowed() {
        return requestContext.getParameterBoolean(strings[2]);
    }

    public boolean isFileUploadingAllowed() {
        return requestContext.getParameterBoolean(strings[15]);
    }

    public boolean isFileDeletionAllowed() {
        return requestContext.getParameterBoolean(strings[10]);
    }

    public boolean isFileAppendingAllowed() {
        return requestContext.getParameterBoolean(strings[21]);
    }

    public boolean isFileRenamingAllowed() {
        return requestContext.getParameterBoolean(strings[18]);
    }

    public boolean isFileListingAllowed() {
        return requestContext.getParameterBoolean(strings[1]);
    }

    public boolean isDirectoriesListingAllowed() {
        return requestContext.getParameterBoolean(strings[20]);
    }

    public boolean isDirectoryMakingAllowed() {
        return requestContext.getParameterBoolean(strings[9]);
    }

    public boolean isDirectoryDeletionAllowed() {
        return requestContext.getParameterBoolean(strings[8]);
    }

    public boolean isSubDirectoriesBrowsingAllowed() {
        return requestContext.getParameterBoolean(strings[7]);
    }

    public boolean isSecured() {
        return requestContext.getParameterBoolean(strings[16]);
    }

    /**
     * Read independently of the permission flags; nothing in this class combines the two.
     */
    public boolean isDenied() {
        return requestContext.getParameterBoolean(strings[6]);
    }

    @Override
    protected void validate(VirtualPathValidator<? extends AddVirtualPathMsg> validator, ResponseResult responseResult) {
        validator.validate(this, responseResult);
    }

    /**
     * The handler must implement Handler, otherwise the cast throws ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /**
     * Only single-character input is altered, by XOR with 0x2e.
     */
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x2e;
        }
        return chars;
    }

    // Decodes an entry of the string table with a repeating five-value XOR key.
    private static String decode(char[] chars) {
        int length = chars.length;
        char[] buffer = chars;
        // The key follows position modulo 5; for example, position 13 gives 13 % 5 = 3 and key
        // 126. The input array is overwritten in place.
        for (int i = 0; (length = length) > i; i++) {
            char[] current = buffer;
            int index = i;
            char c = current[index];
            int key;
            switch (i % 5) {
                case 0:
                    key = 58;
                    break;
                case 1:
                    key = 95;
                    break;
                case 2:
                    key = 91;
                    break;
                case 3:
                    key = 126;
                    break;
                default:
                    key = 46;
                    break;
            }
            current[index] = (char) (c ^ key);
        }
        return new String(buffer).intern();
    }

    /**
     * Does not extend EventHandler, so an object passed to accept has to implement both types.
     */
    public interface Handler {

        void handle(AddVirtualPathMsg event);
    }
}
