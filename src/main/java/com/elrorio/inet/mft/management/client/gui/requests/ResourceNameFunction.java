/*
 * Maps a resource descriptor to its name, for ResourcesEvent.getResourceNames.
 */
package com.elrorio.inet.mft.management.client.gui.requests;

import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.resources.ResourceDescriptor;

class ResourceNameFunction extends UnaryFunction<ResourceDescriptor, String> {
    final ResourcesEvent owner;

    ResourceNameFunction(ResourcesEvent resources) {
        super(); owner = resources;
    }

    public String evaluate(ResourceDescriptor resourceDescriptor) {
        return resourceDescriptor.getName();
    }

}
