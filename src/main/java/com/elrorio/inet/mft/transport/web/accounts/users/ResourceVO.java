/*
 * Builds a view object describing one virtual file system resource from a VirtualFileDescriptor.
 * valueOf copies the path, permissions and the secured and denied flags first. It then fills the
 * target and the feature flags according to whether the descriptor is of the local or the remote
 * kind. The id is the MD5 hash of the descriptor path, so the same path always yields the same id.
 * Converter maps descriptors to view objects through valueOf, while Finder and PathFinder are
 * predicates that pick descriptors by that hashed id or by exact path.
 */
package com.elrorio.inet.mft.transport.web.accounts.users;

import com.elrorio.inet.mft.resources.VirtualRemoteFileDescriptor;
import com.elrorio.inet.util.MD5;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.inet.vfs.VirtualPathTools;
import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.functor.UnaryPredicate;

@SuppressObfuscation
public class ResourceVO {
    /**
     * Holds the MD5 hash of the descriptor path for instances built by valueOf; the public no-arg
     * constructor sets it to the empty string.
     */
    private final String id;
    private String path;
    private String target;
    private AccessPermissionsVO permissions;
    private boolean local;
    private boolean remote;
    private boolean createIfNotExists;
    private boolean includeInSearchIndex;
    private boolean pgpEncryptUploads;
    private boolean dlpEnabled;
    private boolean secured;
    private boolean denied;


	public static ResourceVO valueOf(VirtualFileDescriptor descriptor) {
        ResourceVO vo = new ResourceVO(generateId(descriptor));
        // Any path that VirtualPathTools reports as root is stored as the bare separator, so the
        // stored value can differ from the descriptor's own spelling of root.
        vo.path = VirtualPathTools.isRoot(descriptor.getPath()) ? VirtualPathTools.getSeparator() : descriptor.getPath();
        vo.permissions = AccessPermissionsVO.valueOf(descriptor.getAccessPermissions());
        vo.secured = descriptor.isSecured();
        vo.denied = descriptor.isDenied();

        // isAssignableFrom on the runtime class sends subclasses of VirtualLocalFileDescriptor
        // down this branch too; the early return keeps the remote branch from running afterwards.
        if (VirtualLocalFileDescriptor.class.isAssignableFrom(descriptor.getClass())) {       
        	VirtualLocalFileDescriptor lfd = (VirtualLocalFileDescriptor) descriptor;
            vo.local = true;
            vo.remote = false;
        	vo.target = lfd.getRealPath();
            vo.createIfNotExists = lfd.getCreateIfNotExists();
            vo.includeInSearchIndex = lfd.isIndexable();
            vo.pgpEncryptUploads = lfd.getPgpEncryption().isEnabled();
            vo.dlpEnabled = lfd.getDataLossPrevention().isEnabled();
            return vo;
        }

        // Remote descriptors supply their name as the target and force all local-only options off.
        // A descriptor of neither kind leaves local and remote both false and target null.
        if (VirtualRemoteFileDescriptor.class.isAssignableFrom(descriptor.getClass())) {
            VirtualRemoteFileDescriptor rfd = (VirtualRemoteFileDescriptor) descriptor;
            vo.local = false;
            vo.remote = true;
            vo.target = rfd.getName();
            vo.createIfNotExists = false;
            vo.includeInSearchIndex = false;
            vo.pgpEncryptUploads = false;
            vo.dlpEnabled = false;
        }
        return vo;
    }

    /**
     * Hashing the path gives equal ids to descriptors with equal paths, which Finder relies on to
     * match an id taken from getId.
     */
    private static String generateId(VirtualFileDescriptor descriptor) {
        return new MD5(descriptor.getPath()).getHash();
    }

    /**
     * Defaults for a new local resource: create-if-missing and indexing on, PGP encryption off,
     * and permissions built from a default AccessPermissions. Path and target stay null, remote
     * stays false, and the id is empty, which the private constructor would reject.
     */
    public ResourceVO() {
         this.id = "";
         this.local = true;
         this.createIfNotExists = true;
         this.includeInSearchIndex = true;
         this.pgpEncryptUploads = false;
         this.permissions = AccessPermissionsVO.valueOf(new AccessPermissions());
     }

    /**
     * Assert.isValidString guards only this constructor, so only valueOf-built instances pass that
     * id check.
     */
    private ResourceVO(String id){
        Assert.isValidString(id);
        this.id = id;
    }
    public String getId() {
        return id;
    }

    public String getPath() {
        return path;
    }
    public String getTarget() {
        return target;
    }

    public AccessPermissionsVO getPermissions() {
        return permissions;
    }

    public boolean isLocal() {
        return local;
    }

    public boolean isRemote() {
        return remote;
    }

    public boolean isCreateIfNotExists() {
        return createIfNotExists;
    }

    public boolean isIncludeInSearchIndex() {
        return includeInSearchIndex;
    }

    public boolean isPgpEncryptUploads() {
        return pgpEncryptUploads;
    }

    public boolean isDlpEnabled() {
        return dlpEnabled;
    }

    public boolean isSecured() {
        return secured;
    }

    public boolean isDenied() {
        return denied;
    }

    public static class Converter extends UnaryFunction<VirtualFileDescriptor, ResourceVO> {
        @Override
        public ResourceVO evaluate(VirtualFileDescriptor object) {
            return valueOf(object);
        }
    }

    /**
     * Matches by case-sensitive string equality on the raw descriptor path, with no root
     * normalization, unlike valueOf.
     */
    public static class PathFinder extends UnaryPredicate<VirtualFileDescriptor> {
        private final String path;

        public PathFinder(String path) {
            Assert.notNull(path);
            this.path = path;
        }

        @Override
        public boolean evaluate(VirtualFileDescriptor object) {
            return path.equals(object.getPath());
        }
    }

    /**
     * Recomputes the MD5 of each tested descriptor's path and compares it with the stored id.
     */
    public static class Finder extends UnaryPredicate<VirtualFileDescriptor> {
        private final String id;

        public Finder(String id) {
            Assert.notNull(id);
            this.id = id;
        }

        @Override
        public boolean evaluate(VirtualFileDescriptor object) {
            return id.equals(ResourceVO.generateId(object));
        }
    }
}
