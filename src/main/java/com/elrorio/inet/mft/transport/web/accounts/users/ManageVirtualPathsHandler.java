/*
 * Handles the web requests that add, edit, delete and reorder a managed user's virtual paths, and
 * the request that picks a PGP key provider. handle(ProtocolEvent) registers this instance for the
 * five message types on the connection context. Each message handler builds a ViewHelper from the
 * login account and the target user id, validates through VirtualPathValidator, changes the
 * account, and renders a redirect, a form or an empty response. Every change copies the account's
 * resource array into a list, alters the list and writes a new array back through setupResources.
 */
package com.elrorio.inet.mft.transport.web.accounts.users;

import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.FileKeyProvider;
import com.elrorio.inet.mft.PgpFileKeyProvider;
import com.elrorio.inet.mft.ServerKeyProvider;
import com.elrorio.inet.mft.resources.VirtualRemoteFileDescriptor;
import com.elrorio.inet.mft.transport.web.accounts.AccountMessageHandler;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.NoContentView;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.DataLossPrevention;
import com.elrorio.inet.vfs.KeyProvider;
import com.elrorio.inet.vfs.PgpEncryption;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.inet.vfs.VirtualPathTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ManageVirtualPathsHandler extends AccountMessageHandler implements
    AddVirtualPathMsg.Handler, EditVirtualPathMsg.Handler, DeleteVirtualPathMsg.Handler,
    OrderVirtualPathsMsg.Handler, SetPgpEncryptionMsg.Handler {

    /**
     * Strings used below as context attribute keys, view names, the redirect target, model keys
     * and form button names; each entry is built once at class load by decodeString.
     */
    private static final String[] encodedStrings = new String[]{
            decodeString(toScrambledChars("")),
            decodeString(toScrambledChars("")), decodeString(toScrambledChars("")),
            decodeString(toScrambledChars("")), decodeString(toScrambledChars("")), decodeString(toScrambledChars("")),
            decodeString(toScrambledChars("")),
            decodeString(toScrambledChars("")),
            decodeString(toScrambledChars("")),
            decodeString(toScrambledChars("")),
            decodeString(toScrambledChars("")), decodeString(toScrambledChars("")), decodeString(toScrambledChars("")),
            decodeString(toScrambledChars(""))};

    /**
     * Each setAttribute and bind pair stores a message class under a key from the table and then
     * binds this handler to that class, so both lines of a pair must change together.
     */
    public void handle(ProtocolEvent ev) {
        ConnectionContext context = ev.getState();
        context.setAttribute(encodedStrings[3], AddVirtualPathMsg.class);
        context.bind(AddVirtualPathMsg.class, this);
        context.setAttribute(encodedStrings[5], EditVirtualPathMsg.class);
        context.bind(EditVirtualPathMsg.class, this);
        context.setAttribute(encodedStrings[2], DeleteVirtualPathMsg.class);
        context.bind(DeleteVirtualPathMsg.class, this);
        context.setAttribute(encodedStrings[4], OrderVirtualPathsMsg.class);
        context.bind(OrderVirtualPathsMsg.class, this);
        context.setAttribute(encodedStrings[1], SetPgpEncryptionMsg.class);
        context.bind(SetPgpEncryptionMsg.class, this);
    }

    /**
     * The view condition reads as cancel, or save that succeeded, because && binds tighter than
     * ||; a first visit or a failed save falls to the else branch, which resets DLP entries and
     * shows the add form again with the result.
     */
    public void handle(AddVirtualPathMsg msg) {
        ResponseResult result = msg.getResult();
        if (isSave(msg)) {
            ViewHelper helper = getHelper(msg);
            // Only a message that passes validation reaches addPath; an invalid one leaves the
            // account's resources untouched.
            if (msg.isValid(new VirtualPathValidator<AddVirtualPathMsg>(helper))) {
                addPath(helper.getManagedUser(), newDescriptor(msg), helper);
            }
        }
        View view;
        if (isCancel(msg) || isSave(msg) && result.isSuccess()) {
            view = createEditUserView(msg);
            if (ViewHelper.breakAfterFirst) {
                initDlpEntries(msg);
                view = createAddFormView(msg);
            }
        } else {
            initDlpEntries(msg);
            view = createAddFormView(msg);
        }
        view.render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    /**
     * Follows the same flow as adding, but replaces the descriptor found by the path id, and a
     * form redisplay copies the existing resource's DLP entries into the helper.
     */
    public void handle(EditVirtualPathMsg msg) {
        ResponseResult result = msg.getResult();
        if (isSave(msg)) {
            ViewHelper helper = getHelper(msg);
            if (msg.isValid(new VirtualPathValidator<EditVirtualPathMsg>(helper))) {
                Account user = helper.getManagedUser();
                VirtualFileDescriptor descriptor = newDescriptor(msg);
                editPath(user, msg.getPathId(), descriptor, helper);
            }
        }
        View view;
        if (isCancel(msg) || isSave(msg) && result.isSuccess()) {
            view = createEditUserView(msg);
            if (ViewHelper.breakAfterFirst) {
                initDlpEntries(msg);
                view = createEditFormView(msg);
            }
        } else {
            initDlpEntries(msg);
            view = createEditFormView(msg);
        }
        view.render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    /**
     * Deletion has no save or cancel step: it validates straight away, renders an empty
     * NoContentView on success and redirects to the user edit page on failure.
     */
    public void handle(DeleteVirtualPathMsg msg) {
        ResponseResult result = msg.getResult();
        ViewHelper helper = getHelper(msg);
        if (msg.isValid(new VirtualPathValidator<DeleteVirtualPathMsg>(helper))) {
            deletePath(helper.getManagedUser(), msg.getPathIds(), helper);
        }
        View view = result.isSuccess() ? new NoContentView() : createEditUserView(msg);
        view.render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    /**
     * Reordering uses the same validate-then-respond flow as deletion, with the new order taken
     * from the message's id list.
     */
    public void handle(OrderVirtualPathsMsg msg) {
        ResponseResult result = msg.getResult();
        ViewHelper helper = getHelper(msg);
        if (msg.isValid(new VirtualPathValidator<OrderVirtualPathsMsg>(helper))) {
            orderPaths(helper.getManagedUser(), msg.getPathIdsOrder(), helper);
        }
        View view = result.isSuccess() ? new NoContentView() : createEditUserView(msg);
        view.render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    /**
     * On a valid save the chosen key provider is stored on the helper; a successful save renders
     * the success view and anything else renders the PGP form again.
     */
    public void handle(SetPgpEncryptionMsg msg) {
        ResponseResult result = msg.getResult();
        if (isSave(msg)) {
            ViewHelper helper = getHelper(msg);
            if (msg.isValid(new VirtualPathValidator<SetPgpEncryptionMsg>(helper))) {
                helper.setKeyProvider(createKeyProvider(msg));
            }
        }
        View view;
        if (isSave(msg) && result.isSuccess()) {
            view = createPgpEncryptionSuccessView(msg);
            if (ViewHelper.breakAfterFirst) {
                view = createPgpEncryptionFormView(msg);
            }
        } else {
            view = createPgpEncryptionFormView(msg);
        }
        view.render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    private void addPath(Account account, VirtualFileDescriptor descriptor, ViewHelper helper) {
        // Arrays.asList returns a fixed-size list, so it is copied into an ArrayList before add;
        // the new path goes at the end of the list.
        Collection<VirtualFileDescriptor> resources = new ArrayList<VirtualFileDescriptor>(Arrays.asList(account.getResources()));
        resources.add(descriptor);
        setupResources(account, resources);
    }

    private void editPath(Account user, String pathId, VirtualFileDescriptor descriptor, ViewHelper helper) {
        List<VirtualFileDescriptor> resources = new ArrayList<VirtualFileDescriptor>(Arrays.asList(user.getResources()));
        // If the id finds nothing, or a descriptor not in the array, indexOf gives -1 and the list
        // stays as it was, though it is still written back; for [A, B, C] with the id of B,
        // position is 1 and the result is [A, new, C].
        int position = resources.indexOf(helper.findResource(user, pathId));
        if (position != -1) {
            resources.set(position, descriptor);
        }
        setupResources(user, resources);
    }

    private void deletePath(Account account, String[] pathIds, ViewHelper helper) {
        boolean bShortVar = ViewHelper.breakAfterFirst;
        // Lookups below go against the account's own array, which is replaced only at the end,
        // while removals act on this copy.
        Collection<VirtualFileDescriptor> resources = new ArrayList<VirtualFileDescriptor>(Arrays.asList(account.getResources()));
        int count = pathIds.length;
        for (int i = 0; i < count; i++) {
            String pathId = pathIds[i];
            // Collection.remove drops the first equal element and does nothing for a null or
            // missing one, so a duplicate id removes nothing more.
            resources.remove(helper.findResource(account, pathId));
            if (bShortVar) {
                break;
            }
        }
        setupResources(account, resources);
    }

    /**
     * Moves each listed descriptor into the slot given by its place in the id list; for [A, B, C]
     * and ids [C, A, B], index 0 swaps C and A to give [C, B, A], index 1 swaps A and B to give
     * [C, A, B], and index 2 finds B already in place.
     */
    private void orderPaths(Account user, String[] pathIds, ViewHelper helper) {
        boolean b = ViewHelper.breakAfterFirst;
        List<VirtualFileDescriptor> resources = new ArrayList<VirtualFileDescriptor>(Arrays.asList(user.getResources()));
        int index = 0;
        while (true) {
            if (index < pathIds.length) {
                // indexOf searches the working list, so it finds the descriptor where earlier
                // swaps moved it; an id that finds nothing gives -1, and Collections.swap then
                // throws IndexOutOfBoundsException.
                int position = resources.indexOf(helper.findResource(user, pathIds[index]));
                if (position != index) {
                    Collections.swap(resources, index, position);
                }
                index++;
                if (b) {
                    break;
                }
                continue;
            }
            break;
        }
        setupResources(user, resources);
    }

    private KeyProvider createKeyProvider(SetPgpEncryptionMsg msg) {
        // The user-key flag is checked first, so it wins when both flags are set; with neither set
        // a FileKeyProvider is used.
        return msg.isUserKeySelected() ? new PgpFileKeyProvider() : msg.isSystemKeySelected() ? new ServerKeyProvider(msg.getSystemKey()) : new FileKeyProvider();
    }

    private void setupResources(Account account, Collection<VirtualFileDescriptor> resources) {
        // Presizing the array to the collection's size makes toArray fill it and return it; this
        // is the only place in the class that writes the account's resources.
        VirtualFileDescriptor[] descriptors = resources.toArray(new VirtualFileDescriptor[resources.size()]);
        account.setResources(descriptors);
    }

    /**
     * Builds a new helper on each call, scoped to the logged-in account and the target user id.
     */
    private ViewHelper getHelper(BaseUserMsg msg) {
        Account loginAccount = getAccount(msg.getConnection());
        ViewHelper helper = new ViewHelper(msg.getRequestContext(), loginAccount);
        helper.setUserId(msg.getUserId());
        return helper;
    }

    private ViewHelper getHelper(BaseVirtualPathMsg msg) {
        // The cast selects the BaseUserMsg overload; without it this method would call itself
        // without end.
        ViewHelper helper = getHelper((BaseUserMsg) msg);
        helper.setResourceId(msg.getPathId());
        return helper;
    }

    private View createEditUserView(BaseUserMsg msg) {
        // Redirects to the user edit page, passing the user id as a request object.
        return new RedirectView(encodedStrings[11]).addObject(encodedStrings[12], msg.getUserId());
    }

    private View createAddFormView(BaseUserMsg msg) {
        return createFormView(encodedStrings[0], msg);
    }

    private View createEditFormView(BaseUserMsg msg) {
        return createFormView(encodedStrings[7], msg);
    }

    private View createPgpEncryptionFormView(BaseUserMsg msg) {
        return createFormView(encodedStrings[8], msg);
    }

    private View createPgpEncryptionSuccessView(BaseUserMsg msg) {
        return new JstlView(encodedStrings[9]).addObject(msg.getResult());
    }

    /**
     * A form view carries the login info model, the response result and a fresh helper under a key
     * from the table.
     */
    private View createFormView(String viewName, BaseUserMsg msg) {
        View view = new JstlView(viewName);
        view.addModel(createLoginInfoModel(msg));
        view.addObject(msg.getResult());
        view.addObject(encodedStrings[6], getHelper(msg));
        return view;
    }

    /**
     * Cancel and save are told apart by which form button name isFormSubmission finds in the
     * request.
     */
    private boolean isCancel(BaseUserMsg msg) {
        return isFormSubmission(encodedStrings[10], msg);
    }

    private boolean isSave(BaseUserMsg msg) {
        return isFormSubmission(encodedStrings[13], msg);
    }

    private VirtualFileDescriptor newDescriptor(AddVirtualPathMsg msg) {
        // If the resolved path equals the base from getEmpty(), a separator is added so the root
        // is never stored bare.
        String path = VirtualPathTools.resolve(VirtualPathTools.getEmpty(), msg.getPath());
        if (path.equals(VirtualPathTools.getEmpty())) {
            path = path + VirtualPathTools.getSeparator();
        }
        AccessPermissions permissions = new AccessPermissions();
        permissions.setFileDownloadingAllowed(msg.isFileDownloadingAllowed());
        permissions.setFileUploadingAllowed(msg.isFileUploadingAllowed());
        permissions.setFileAppendingAllowed(msg.isFileAppendingAllowed());
        permissions.setFileDeletionAllowed(msg.isFileDeletionAllowed());
        permissions.setFileRenamingAllowed(msg.isFileRenamingAllowed());
        permissions.setFileListingAllowed(msg.isFileListingAllowed());
        permissions.setDirectoryMakingAllowed(msg.isDirectoryMakingAllowed());
        permissions.setDirectoryDeletionAllowed(msg.isDirectoryDeletionAllowed());
        permissions.setDirectoriesListingAllowed(msg.isDirectoriesListingAllowed());
        permissions.setSubdirectoriesBrowsingAllowed(msg.isSubDirectoriesBrowsingAllowed());
        // A remote path takes its name from the resource field and is never indexable, with no PGP
        // or DLP settings; a local path takes a real path, the create flag, the indexable flag,
        // PGP and DLP.
        if (msg.isRemoteFile()) {
            VirtualRemoteFileDescriptor descriptor = new VirtualRemoteFileDescriptor();
            descriptor.setPath(path);
            descriptor.setName(msg.getResource());
            descriptor.setAccessPermissions(permissions);
            descriptor.setIndexable(false);
            descriptor.setSecured(msg.isSecured());
            descriptor.setDenied(msg.isDenied());
            return descriptor;
        } else {
            VirtualLocalFileDescriptor descriptor = new VirtualLocalFileDescriptor();
            descriptor.setPath(path);
            descriptor.setRealPath(msg.getRealPath());
            descriptor.setAccessPermissions(permissions);
            descriptor.setCreateIfNotExists(msg.isCreateIfNotExists());
            descriptor.setIndexable(msg.isIndexable());
            descriptor.setPgpEncryption(new PgpEncryption(getKeyProvider(msg), msg.isPgpEncryptUploads()));
            descriptor.setDataLossPrevention(new DataLossPrevention(getDlpEntries(msg), msg.isDlpEnabled()));
            descriptor.setSecured(msg.isSecured());
            descriptor.setDenied(msg.isDenied());
            return descriptor;
        }
    }

    private KeyProvider getKeyProvider(AddVirtualPathMsg msg) {
        KeyProvider keyProvider = getHelper(msg).getKeyProvider();
        // Falls back to FileKeyProvider when the helper holds none, the same default that
        // createKeyProvider uses.
        return keyProvider != null ? keyProvider : new FileKeyProvider();
    }

    private List<DataLossPrevention.Entry> getDlpEntries(AddVirtualPathMsg msg) {
        List<DataLossPrevention.Entry> entries = getHelper(msg).getDlpEntries();
        // Never returns null, so DataLossPrevention always gets a list.
        return entries != null ? entries : new LinkedList<DataLossPrevention.Entry>();
    }

    private void initDlpEntries(AddVirtualPathMsg msg) {
        // The add form always starts with an empty DLP list.
        getHelper(msg).setDlpEntries(new LinkedList<DataLossPrevention.Entry>());
    }

    @SuppressWarnings({"unchecked"})
    private void initDlpEntries(EditVirtualPathMsg msg) {
        // Entries are copied into a new LinkedList so edits on the helper don't alter the
        // descriptor's own list; a remote or missing resource leaves the helper's entries as they
        // were.
        ViewHelper helper = getHelper(msg);
        VirtualFileDescriptor resource = helper.getManagedResource();
        if (resource instanceof VirtualLocalFileDescriptor) {
            List<DataLossPrevention.Entry> entries = ((VirtualLocalFileDescriptor) resource).getDataLossPrevention().getEntries();
            helper.setDlpEntries(new LinkedList<DataLossPrevention.Entry>(entries));
        }
    }

    private static char[] toScrambledChars(String encoded) {
        // toCharArray returns a new array, so the XOR below changes no shared string; only a
        // one-char input gets this extra XOR, and longer inputs pass through unchanged.
        char[] chars = encoded.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x6f;
        }
        return chars;
    }

    // XORs each char with a key chosen by its position
    private static String decodeString(char[] chars) {
        for (int i = 0, var2 = chars.length; i < var2; i++) {
            chars[i] ^= getKeyFromIndex(i);
        }
        // intern makes equal results share one instance.
        return new String(chars).intern();
    }

    private static char getKeyFromIndex(int i) {
        // The key cycles with period five over the index; index 7 gives 7 % 5 = 2 and takes the
        // third key.
        return switch (i % 5) {
            case 0 -> 0151;
            case 1 -> 0112;
            case 2 -> 0027;
            case 3 -> 0162;
            default -> 0157;
        };
    }
}
