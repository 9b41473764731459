/*
 * Turns a stored file descriptor entry into a VirtualFile for one user. toVirtualFile records the
 * entry's label as the current path and lets the descriptor dispatch back to processDescriptor for
 * local descriptors or to handle for remote ones. Whichever runs sets resolved, and toVirtualFile
 * returns it. Local descriptors get token-replaced real paths and, when asked, a created
 * directory. Remote ones get a resource pool and a resource descriptor from requests posted on the
 * context, with this user's credentials filled in when the resource uses credentials.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.ResourcePoolRequest;
import com.elrorio.inet.mft.ResourceRequest;
import com.elrorio.inet.mft.resources.RemoteResourceDescriptor;
import com.elrorio.inet.mft.resources.VirtualRemoteFileDescriptor;
import com.elrorio.inet.vfs.LocalDescriptorProcessor;
import com.elrorio.inet.vfs.LocalVirtualFile;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.FileTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.ResourcePool;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

public class VirtualFileResolver implements LocalDescriptorProcessor, VirtualRemoteFileDescriptor.Handler {

    private final EventContext context;

    private final String username;
    private final String password;
    private final Logger logger;
    private VirtualFile resolved;
    private String path;

    public VirtualFileResolver(EventContext context, String username, String password) {
        this.context = context;
        this.username = username;
        this.password = password;
        this.logger = Logger.getLogger(strings[1]);
    }

    /**
     * path and resolved are instance fields shared across calls, so one resolver must not resolve
     * two entries at once. If accept calls neither visitor method, the previous result is
     * returned, or null on first use.
     */
    public VirtualFile toVirtualFile(FileDescriptorEntry marker) throws Exception{
        path = marker.label;
        marker.descriptor.accept(this);
        return resolved;
    }

    @Override
    public void processDescriptor(VirtualLocalFileDescriptor vlfd) throws Exception {
        // A new descriptor is built from the given one before the real path is rewritten, so
        // setRealPath targets the new object rather than the one held by the entry.
        vlfd = new VirtualLocalFileDescriptor(vlfd);
        applyRealPath(vlfd);
        resolved = new LocalVirtualFile(vlfd);
    }

    @Override
    public void handle(VirtualRemoteFileDescriptor descriptor) throws Exception {
        ResourcePoolRequest poolRequest = new ResourcePoolRequest();
        // The pool comes from whatever answers the posted request on this context.
        ResourcePoolRequest response = context.post(poolRequest);
        ResourcePool pool = response.getPool();
        RemoteResourceDescriptor rrd = buildRemoteDescriptor(descriptor);
        resolved = new RemoteTransferFile(descriptor, rrd, pool, "");
    }

    private void applyRealPath(VirtualLocalFileDescriptor lfd) {
        // Tokens in the stored real path are replaced using the context name, the username and the
        // entry label recorded by toVirtualFile, so path must be set before this runs.
        String realPath = TextReplacements.replaceTokensBCD(context.getName(), username, path).evaluate(lfd.getRealPath());
        lfd.setRealPath(realPath);
        File file = new File(lfd.getRealPath());
        createIfMissing(lfd, file);
    }

    private void createIfMissing(VirtualLocalFileDescriptor lfd, File file) {
        // Nothing is created when the path already exists or the descriptor does not ask for
        // creation. A creation failure is only logged, so resolution still returns a
        // LocalVirtualFile for the missing path.
        if(file.exists() || !lfd.getCreateIfNotExists()) return;

        try {
            FileTools.createDirectory(file);
        } catch (Exception e1) {
            logError(lfd, e1);
        }
    }

    private RemoteResourceDescriptor buildRemoteDescriptor(VirtualRemoteFileDescriptor descriptor) throws Exception {
        ResourceRequest resourceRequest = new ResourceRequest(descriptor.getName());
        ResourceRequest response = context.post(resourceRequest);
        RemoteResourceDescriptor rrd = (RemoteResourceDescriptor) response.getResourceDescriptor();
        // The virtual path and credentials below are set on the object returned by copy, not on
        // the one held in the response.
        rrd = rrd.copy();
        rrd.getRemoteDirectory().setVirtualPath(descriptor.getPath());
        // This resolver's username and password replace the descriptor's only when it is marked as
        // using credentials; otherwise the copy keeps whatever it carries.
        if(rrd.getUsingCredentials()) {
            rrd.setUsername(username);
            rrd.setPassword(password);
        }
        return rrd;
    }

    private void logError(VirtualLocalFileDescriptor lfd, Exception e) {
        // String.format runs only when WARNING is loggable. The real path and the virtual path are
        // passed to the format.
        if(logger.isLoggable(Level.WARNING))
            logger.log(Level.WARNING, String.format(strings[0], lfd.getRealPath(), lfd.getPath()), e);
    }

    private static char[] xorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 10);
        }
        return chars;
    }

    /**
     * Each char is XORed with a key value picked by its index modulo 5, and the result is
     * interned.
     */
    private static String xorString(char[] chars) {
        int count = chars.length;
        for (int i = 0; i < count; i++) {
            chars[i] = (char) (chars[i] ^ (char) (new int[]{1, 40, 74, 125, 10})[i % 5]);
        }
        return new String(chars).intern();
    }

    private static final String[] strings = new String[]{
        xorString(xorChars("")),
        xorString(xorChars(""))
    };

}
