/*
 * Returns the real directory that a user's root virtual path maps to, without any token expansion.
 * evaluate asks the event context for the account named by the first parameter. It then scans the
 * account's resources in order for the first descriptor whose path is the empty virtual path, with
 * or without a trailing separator. A local descriptor there yields its real path as stored; a
 * non-local one, no match, or any exception yields an empty string.
 */
package com.elrorio.inet.mft.functions;

import com.elrorio.inet.mft.AccountRequest;
import com.elrorio.inet.mft.Function;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.inet.vfs.VirtualPathTools;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Pair;
import com.elrorio.util.Resources;
import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;

import java.util.Map;

@SuppressObfuscation
public class GetUserRootDirectoryFunction extends Function {

    private static final String[] strings = {decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare(""))};

    /**
     * Set once by the constructor after a null check; every account lookup goes through it.
     */
    private final EventContext context;

    public GetUserRootDirectoryFunction(EventContext context) {
        Assert.notNull(context);
        this.context = context;
    }

    /**
     * Only callable inside the class; wraps a CommonEventContext built from a literal.
     */
    private GetUserRootDirectoryFunction() {
        this(new CommonEventContext(""));
    }

    @Override
    public String getName() {
        return strings[1];
    }

    @Override
    public Map<String, String> getTemplates() {
        return CollectionTools.map(Pair.pair(strings[3], strings[2]));
    }

    @Override
    public Resources getHelp() {
        return new Resources(strings[0]);
    }

    @Override
    public Object evaluate(Object[] parameters) {
        // Read once before the search, so the loop sees one value of the shared flag for the whole
        // call.
        boolean done = GetServerVersionFunction.done;
        try {
            AccountRequest request = new AccountRequest(parameters[0].toString());
            Account user = context.post(request).getAccount();
            // The root is matched in two spellings, bare and with a trailing separator appended.
            String rootDirectory = VirtualPathTools.getEmpty();
            String rootDirectorySep = rootDirectory + VirtualPathTools.getSeparator();
            // A null account or a null resource array throws here and is caught below.
            VirtualFileDescriptor[] vfsDescriptorsList = user.getResources();
            int length = vfsDescriptorsList.length;
            int index = 0;
            while (true) {
                // Reached when no resource is at the root, including at once for an empty array.
                if (length <= index) {
                    return "";
                }
                VirtualFileDescriptor descriptor = vfsDescriptorsList[index];
                String descriptorPath = descriptor.getPath();
                // The first root match decides the result, and no later entry is checked once one
                // matches.
                if (rootDirectory.equals(descriptorPath) || rootDirectorySep.equals(descriptorPath)) {
                    if (descriptor instanceof VirtualLocalFileDescriptor) {
                        VirtualLocalFileDescriptor localDescriptor = (VirtualLocalFileDescriptor)descriptor;
                        // Returned unchanged, unlike the expanded variant, which feeds this path
                        // through token replacement.
                        return localDescriptor.getRealPath();
                    }
                    return "";
                }
                ++index;
                if (done) return "";
            }
        }
        catch (Exception e) {
            // Any exception becomes an empty string, the same value as no root found.
            return "";
        }
    }

    @Override
    public String toString() {
        return getName();
    }

    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Only a one-character input is changed here before decode runs.
            chars[0] ^= 0x27;
        }
        return chars;
    }

    // XORs each character with a key that cycles over five values
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 2;
                    break;
                case 1:
                    key = 31;
                    break;
                case 2:
                    key = 19;
                    break;
                case 3:
                    key = 110;
                    break;
                default:
                    key = 39;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
