/*
 * Base for panel providers that register themselves with an event context as the listener for
 * form-builder, descriptor-host and default-host events. Subclasses supply the panels for those
 * events and can use the key-alias lookup to fill their choices.
 */
package com.elrorio.inet.mft.management.client.gui.domain.resources.panels;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.domain.resources.DefaultPanelHost;
import com.elrorio.inet.mft.management.client.gui.domain.resources.DefaultPanelHostListener;
import com.elrorio.inet.mft.management.client.gui.domain.resources.DescriptorPanelHost;
import com.elrorio.inet.mft.management.client.gui.domain.resources.DescriptorPanelHostListener;
import com.elrorio.inet.mft.management.client.gui.domain.resources.ResourceFormBuilder;
import com.elrorio.inet.mft.management.client.gui.domain.resources.ResourceFormBuilderListener;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public abstract class ResourcePanelProvider implements ResourceFormBuilderListener, DescriptorPanelHostListener, DefaultPanelHostListener
{
	protected final EventContext context;
public static boolean ready;
	protected ResourcePanelProvider(EventContext context)
	{
		Assert.notNull(context);
		this.context = context;
		// All three bindings happen in the constructor, so a subclass instance starts receiving
		// these events as soon as it exists.
		this.context.bind(ResourceFormBuilder.class, this);
		this.context.bind(DescriptorPanelHost.class, this);
		this.context.bind(DefaultPanelHost.class, this);
	}

	protected String[] getKeyAliases()
	{
		try
		{
			// Any exception from the registry lookup yields an empty array, so callers never see a
			// failure and only see no aliases.
			return Registry.getKeys().getKeyPairs().getAliases();
		}
		catch (Exception e)
		{
			return new String[0];
		}
	}
}
