/*
 * Sets the shared contract for remote resource descriptors: credential access, the remote
 * directory, copying, and visitor dispatch. Each implementation binds H to its own handler type so
 * accept only receives a matching handler.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.inet.mft.RemoteDirectory;
import com.elrorio.util.resources.ResourceDescriptor;

public interface RemoteResourceDescriptor<H extends RemoteResourceDescriptor.HandlerBase> extends ResourceDescriptor
{
    boolean getUsingCredentials();

    String getUsername();

    void setUsername(String username);

    String getPassword();

    void setPassword(String password);

    RemoteDirectory getRemoteDirectory();

    RemoteResourceDescriptor copy();

    void accept(H handler) throws Exception;

    /**
     * Empty base that every descriptor-specific handler extends, bounding the type parameter H.
     */
    public interface HandlerBase
    {
    }

}
