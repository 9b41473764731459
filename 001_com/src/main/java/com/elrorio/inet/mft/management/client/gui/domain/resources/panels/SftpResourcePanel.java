package com.elrorio.inet.mft.management.client.gui.domain.resources.panels;

import com.elrorio.inet.mft.management.client.gui.domain.resources.DefaultPanelHost;
import com.elrorio.inet.mft.management.client.gui.domain.resources.DescriptorPanelHost;
import com.elrorio.inet.mft.management.client.gui.domain.resources.ResourceFormBuilder;
import com.elrorio.inet.mft.resources.SftpResourceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.ResourceDescriptor;

public class SftpResourcePanel extends ResourcePanel {
  public SftpResourcePanel(EventContext context) {
    super(context);
  }

  public void addSftpPanel(ResourceFormBuilder builder) {
    ResourceDescriptor descriptor = builder.getDescriptor();
    if (descriptor instanceof SftpResourceDescriptor) {
      builder.setPanel(new SftpResourcePanel2(eventContext, getLabels(), (SftpResourceDescriptor) descriptor));
    }
  }

  public void addSftpStatusPanel(DescriptorPanelHost panelHost) {
    ResourceDescriptor descriptor = panelHost.getDescriptor();
    if (descriptor instanceof SftpResourceDescriptor) {
      panelHost.setInfo(new SftpResourceInfo((SftpResourceDescriptor) descriptor));
    }
  }

  public void addDefaultSftpPanel(DefaultPanelHost defaultHost) {
    defaultHost.setPanel(new SftpResourcePanel2(eventContext, getLabels(), true));
  }
}
