package com.elrorio.inet.mft.transport.web.accounts.users;

import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualPathTools;
import com.elrorio.util.collections.Algorithms;

class VirtualPathValidator<T extends BaseUserMsg> extends Validator<T> {
    private static final String[] messages = {
            unscramble(toXorChars("")),
            unscramble(toXorChars("")),
            unscramble(toXorChars("")),
            unscramble(toXorChars("")),
            unscramble(toXorChars("")),
            unscramble(toXorChars("")),
            unscramble(toXorChars(""))
    };

    /**
     * @param helper this strategy uses
     */
    VirtualPathValidator(ViewHelper helper) {
        super(helper);
    }

    /**
     * Checks whether:<br>
     * <li>msg is allowed</li> <li>path is valid </li> <li>path does not contain in account </li>
     *
     * @param msg    message
     * @param result response result
     */
    public void validate(AddVirtualPathMsg msg, ResponseResult result) {
        assertOperationAllowed(msg, result);
        String path = msg.getPath();
        com.elrorio.inet.mft.transport.web.servlet.Validator.Util.assertIsValid(path, result, messages[5]);
        if (result.isError()) return;
        String normalizedPath = VirtualPathTools.resolve(VirtualPathTools.getEmpty(), path);
        com.elrorio.inet.mft.transport.web.servlet.Validator.Util.assertNotNull(normalizedPath, result, messages[5]);
        com.elrorio.inet.mft.transport.web.servlet.Validator.Util.assertIsTrue(!containsPath(normalizedPath), result, messages[6], path);
        validatePath(msg, result);
    }

    /**
     * Checks whether msg is allowed and its path is valid.
     *
     * @param msg    message
     * @param result response result
     */
    public void validate(EditVirtualPathMsg msg, ResponseResult result) {
        assertOperationAllowed(msg, result);
        validatePath(msg, result);
    }

    /**
     * Checks msg is allowed
     *
     * @param msg    message
     * @param result response result
     */
    public void validate(DeleteVirtualPathMsg msg, ResponseResult result) {
        assertOperationAllowed(msg, result);
    }

    /**
     * Checks msg is allowed
     *
     * @param msg    message
     * @param result response result
     */
    public void validate(OrderVirtualPathsMsg msg, ResponseResult result) {
        assertOperationAllowed(msg, result);
    }

    /**
     * Checks msg is allowed
     *
     * @param msg    message
     * @param result response result
     */
    public void validate(SetPgpEncryptionMsg msg, ResponseResult result) {
        assertOperationAllowed(msg, result);
    }

    /**
     * Checks whether: <li>msg is allowed</li> <li>root path is valid</li> <li>root path is successor of the default
     * root path</li>
     *
     * @param msg    message
     * @param result response result
     */
    @Override
    public void validate(AddUserMsg msg, ResponseResult result) {
        assertOperationAllowed(msg, result);
        String rootPath = msg.getRootPath();
        String defaultRootPath = helper.getDefaultRootPath();
        com.elrorio.inet.mft.transport.web.servlet.Validator.Util.assertIsValid(rootPath, result, messages[5]);
        com.elrorio.inet.mft.transport.web.servlet.Validator.Util.assertIsTrue(isSuccessor(defaultRootPath, rootPath), result, messages[3], defaultRootPath);
    }

    /**
     * Checks path: for a local file, that the real path is valid and lies under the default root path; for a remote
     * file, that resource mapping is allowed and the resource is valid
     *
     * @param msg    message
     * @param result response result
     */
    private void validatePath(AddVirtualPathMsg msg, ResponseResult result) {
        if (msg.isLocalFile()) {
            String realPath = msg.getRealPath();
            String defaultRootPath = helper.getDefaultRootPath();
            com.elrorio.inet.mft.transport.web.servlet.Validator.Util.assertIsValid(realPath, result, messages[2]);
            com.elrorio.inet.mft.transport.web.servlet.Validator.Util.assertIsTrue(isSuccessor(defaultRootPath, realPath), result, messages[3], defaultRootPath);
            if (!ViewHelper.breakAfterFirst) return;
        }

        if (msg.isRemoteFile()) {
            com.elrorio.inet.mft.transport.web.servlet.Validator.Util.assertIsTrue(helper.isResourceMappingAllowed(), result, messages[4]);
            com.elrorio.inet.mft.transport.web.servlet.Validator.Util.assertIsValid(msg.getResource(), result, messages[1]);
        }
    }

    /**
     * Checks whether: <li>msg is allowed</li> <li>virtual path exists</li>
     *
     * @param msg    message
     * @param result response result
     */
    private void assertOperationAllowed(EditVirtualPathMsg msg, ResponseResult result) {
        super.assertOperationAllowed(msg, result);
        if (helper.findResource(helper.getManagedUser(), msg.getPathId()) == null) {
            result.setText(messages[0], false);
        }
    }

    /**
     * Checks whether: <li>msg is allowed</li> <li>request is a forwarded one</li>
     *
     * @param msg    message
     * @param result response result
     */
    private void assertOperationAllowed(DeleteVirtualPathMsg msg, ResponseResult result) {
        super.assertOperationAllowed(msg, result);
        if (!WebTools.isForwardRequest(msg.getRequest())) {
            result.setText(messages[0], false);
        }
    }

    /**
     * Checks whether: <li>msg is allowed</li> <li>system PGP key assignment is allowed when a system key is
     * selected</li>
     *
     * @param msg    message
     * @param result response result
     */
    protected void assertOperationAllowed(SetPgpEncryptionMsg msg, ResponseResult result) {
        super.assertOperationAllowed(msg, result);
        if (msg.isSystemKeySelected() && !helper.isSystemPgpKeyAssignmentAllowed()) {
            result.setText(messages[0], false);
        }
    }

    /**
     * @return true if the managed user contains the specified path
     */
    private boolean containsPath(String path) {
        Account user = helper.getManagedUser();
        return user != null && path != null && Algorithms.find(user.getResources(), new ResourceVO.PathFinder(path), null) != null;
    }

    private boolean isSuccessor(String rootPath, String path) {
        return rootPath == null || (VirtualPathTools.resolve(VirtualPathTools.getEmpty(), path) + VirtualPathTools.getSeparator()).startsWith(VirtualPathTools.resolve(VirtualPathTools.getEmpty(), rootPath) + VirtualPathTools.getSeparator());
    }

    /**
     * @param s The encoded string.
     * @return char array
     */
    private static char[] toXorChars(String s) {
        char[] cArray = s.toCharArray();
        if (cArray.length == 1) {
            cArray[0] ^= 82;
        }
        return cArray;
    }

    /**
     * @param s char array.
     * @return decrypted string
     */
    private static String unscramble(char[] s) {
        int i = 0;
        for (int j = s.length; j > i; i++) {
            char[] cArray = s;
            int cnt = i;
            char c = cArray[cnt];
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 50;
                    break;
                case 1:
                    mask = 87;
                    break;
                case 2:
                    mask = 127;
                    break;
                case 3:
                    mask = 105;
                    break;
                default:
                    mask = 82;
                    break;
            }
            char c2 = (char) (c ^ mask);

            cArray[cnt] = c2;
        }
        return new String(s).intern();
    }
}
