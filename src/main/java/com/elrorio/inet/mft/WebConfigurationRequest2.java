/*
 * Bundles a WebConfiguration, an array of TaggedProperties and raw byte content, each checked
 * non-null, for WebConfigurationRequestHandler.visitWebConfigurationRequest. The arrays are stored
 * and returned as the same references, so writing through getTaggedProperties or getContent
 * changes what the request holds. accept returns true after the visit, and an unhandled request
 * throws RequestNotHandledException.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class WebConfigurationRequest2 implements Request<WebConfigurationRequestHandler> {

	private final WebConfiguration configuration;
	private final TaggedProperties[] taggedProperties;
	private final byte[] content;

	public WebConfigurationRequest2(WebConfiguration configuration, TaggedProperties[] taggedProperties, byte[] content) {
		Assert.notNull(configuration);
		this.configuration = configuration;
		Assert.notNull(taggedProperties);
		this.taggedProperties = taggedProperties;
		Assert.notNull(content);
		this.content = content;
	}

	public boolean accept(WebConfigurationRequestHandler handler, EventContext context) throws RequestException {
		handler.visitWebConfigurationRequest(this, context);
		return true;
	}

	public void onNotHandled() throws RequestException {
		throw new RequestNotHandledException(this);
	}

	public WebConfiguration getConfiguration() {
		return configuration;
	}

	public TaggedProperties[] getTaggedProperties() {
		return taggedProperties;
	}

	public byte[] getContent() {
		return content;
	}
}
