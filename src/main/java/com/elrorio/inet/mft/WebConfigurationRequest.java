/*
 * Request passed to a DomainHandler through process, whose result is three values stored together
 * by setValues: a web configuration, an array of tagged properties and a raw byte array. All three
 * stay null until setValues runs. accept returns true after the handler call, and onNotHandled
 * throws RequestNotHandledException.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class WebConfigurationRequest implements Request<DomainHandler> {

    private WebConfiguration webConfiguration;

    private TaggedProperties[] taggedProperties;

    private byte[] data;

    /**
     * Hands the request to the handler's process method and reports true.
     */
    public boolean accept(DomainHandler handler, EventContext context) throws RequestException {
        handler.process(this, context);
        return true;
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }
    
    public WebConfiguration getWebConfiguration() {
        return webConfiguration;
    }

    public TaggedProperties[] getTaggedProperties() {
        return taggedProperties;
    }

    /**
     * Returns the stored array itself, so changes made by the caller show through.
     */
    public byte[] getData() {
        return data;
    }

    /**
     * Checks and assigns one argument at a time, setting all three values in a single call; the
     * arrays are kept as given.
     */
    public void setValues(WebConfiguration webConfiguration, TaggedProperties[] taggedProperties, byte[] data) {
        Assert.notNull(webConfiguration);
        this.webConfiguration = webConfiguration;
        Assert.notNull(taggedProperties);
        this.taggedProperties = taggedProperties;
        Assert.notNull(data);
        this.data = data;
    }
}
