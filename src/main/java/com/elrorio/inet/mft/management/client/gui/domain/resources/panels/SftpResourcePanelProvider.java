/*
 * Provides the SFTP resource panels to the host that asks for them. Editor and new panels are
 * SftpResourcePanel2 instances given the context and the key aliases from getKeyAliases, and view
 * panels are SftpResourceInfo. Editor and view requests whose descriptor is not an
 * SftpResourceDescriptor leave the host untouched.
 */
package com.elrorio.inet.mft.management.client.gui.domain.resources.panels;

import com.elrorio.inet.mft.management.client.gui.domain.resources.DefaultPanelHost;
import com.elrorio.inet.mft.management.client.gui.domain.resources.DescriptorPanelHost;
import com.elrorio.inet.mft.management.client.gui.domain.resources.ResourceFormBuilder;
import com.elrorio.inet.mft.resources.SftpResourceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.ResourceDescriptor;

public class SftpResourcePanelProvider extends ResourcePanelProvider {
  public SftpResourcePanelProvider(EventContext context) {
    super(context);
  }

  public void addEditorPanel(ResourceFormBuilder builder) {
    ResourceDescriptor descriptor = builder.getDescriptor();
    if (descriptor instanceof SftpResourceDescriptor) {
      builder.setPanel(new SftpResourcePanel2(context, getKeyAliases(), (SftpResourceDescriptor) descriptor));
    }
  }

  public void addViewPanel(DescriptorPanelHost panelHost) {
    ResourceDescriptor descriptor = panelHost.getDescriptor();
    if (descriptor instanceof SftpResourceDescriptor) {
      panelHost.setPanel(new SftpResourceInfo((SftpResourceDescriptor) descriptor));
    }
  }

  /**
   * Always supplies a panel, passing true as the third argument, since no descriptor exists yet to
   * check.
   */
  public void addNewPanel(DefaultPanelHost defaultHost) {
    defaultHost.setPanel(new SftpResourcePanel2(context, getKeyAliases(), true));
  }
}
