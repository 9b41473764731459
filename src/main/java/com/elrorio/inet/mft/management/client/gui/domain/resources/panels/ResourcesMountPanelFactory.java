/*
 * Supplies the editor, view and new-resource panels for AFTP reverse-proxy resources. Each editor
 * panel is paired with a controller that receives a credentials dialog, a test task and an info
 * dialog, all parented to the registry's frame. For editing, the controller loads the existing
 * descriptor. For a new resource, it is initialized empty instead.
 */
package com.elrorio.inet.mft.management.client.gui.domain.resources.panels;

import com.elrorio.inet.mft.AftpReverseProxyDescriptor;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.domain.resources.DefaultPanelHost;
import com.elrorio.inet.mft.management.client.gui.domain.resources.DescriptorPanelHost;
import com.elrorio.inet.mft.management.client.gui.domain.resources.ResourceFormBuilder;
import com.elrorio.inet.mft.subsystems.gui.InfoDialog;
import com.elrorio.inet.mft.subsystems.gui.IndeterminateProgressDialog;
import com.elrorio.inet.mft.subsystems.gui.RemoteErrorDialog;
import com.elrorio.inet.mft.subsystems.gui.operation.TestReverseProxyTask;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.ResourceDescriptor;

public class ResourcesMountPanelFactory extends ResourcePanelProvider
{
	public ResourcesMountPanelFactory(EventContext context) {
		super(context);
	}

	public void addEditorPanel(ResourceFormBuilder builder)
	{
		ResourceDescriptor descriptor = builder.getDescriptor();
		// Descriptors of any other type are ignored, so this provider sets no panel for them.
		if (descriptor instanceof AftpReverseProxyDescriptor)
		{
			AftpReverseProxyPanel panel = new AftpReverseProxyPanel(context, false);
			AftpReverseProxyController controller = createEditor(panel);
			controller.load((AftpReverseProxyDescriptor)descriptor);
			builder.setPanel(panel);
		}
	}

	/**
	 * Every call builds a new controller with its own dialogs and task, so editors never share
	 * dialog state.
	 */
	private AftpReverseProxyController createEditor(AftpReverseProxyPanel panel) {
		return new AftpReverseProxyController(panel,
				new ResourceCredentialsDialog(Registry.getFrame()),
				new TestReverseProxyTask(new IndeterminateProgressDialog(Registry.getFrame(), false), new RemoteErrorDialog(Registry.getFrame())),
				new InfoDialog(Registry.getFrame()));
	}

	public void addViewPanel(DescriptorPanelHost host)
	{
		ResourceDescriptor descriptor = host.getDescriptor();
		if (descriptor instanceof AftpReverseProxyDescriptor)
		{
			// The view path uses a display built from the descriptor rather than an editable panel
			// with a controller.
			host.setPanel(new AftpReverseProxyDisplay((AftpReverseProxyDescriptor)descriptor));
		}
	}

	public void addNewPanel(DefaultPanelHost host)
	{
		// This path passes true where the editing path passes false. It sets a panel for every
		// host, without checking the descriptor type.
		AftpReverseProxyPanel panel = new AftpReverseProxyPanel(context, true);
		AftpReverseProxyController editor = createEditor(panel);
		editor.initialize();
		host.setPanel(panel);
	}
}
