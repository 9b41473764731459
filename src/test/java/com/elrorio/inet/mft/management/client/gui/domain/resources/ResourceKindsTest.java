package com.elrorio.inet.mft.management.client.gui.domain.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.elrorio.inet.mft.RemoteDirectory;
import com.elrorio.inet.mft.management.client.gui.domain.resources.panels.FtpResourcePanelProvider;
import com.elrorio.inet.mft.management.client.gui.domain.resources.panels.SftpResourcePanelProvider;
import com.elrorio.inet.mft.resources.FtpResourceDescriptor;
import com.elrorio.inet.mft.resources.SftpResourceDescriptor;
import com.elrorio.inet.mft.resources.WebDavResourceDescriptor;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.resources.ResourceDescriptor;

import org.junit.Before;
import org.junit.Test;

/**
 * The resource kinds that the management client registers in its context (as GuiClientApplication does) give the
 * rows of the resource table and the forms of the resources they know.
 */
public class ResourceKindsTest {
    private final CommonEventContext context = new CommonEventContext();
    private final SftpResourceDescriptor sftp = new SftpResourceDescriptor("backup", "files.example", 2222, "joe",
            "secret", true, 60000L, null, "", null, RemoteDirectory.NULL_DIRECTORY, false, false);
    /**
     * JUnit makes a new test instance for each test, so every test starts with a fresh context and
     * a fresh ftp descriptor.
     */
    private final FtpResourceDescriptor ftp = new FtpResourceDescriptor();

    @Before
    public void registerKinds() {
        // These constructors register their kind in the context as a side effect, and the objects
        // are not kept. Only FTP and SFTP are known, so WebDAV has no kind.
        new FtpResourcePanelProvider(context);
        new SftpResourcePanelProvider(context);
        ftp.setName("archive");
        ftp.setHost("ftp.example");
        ftp.setPort(21);
        ftp.setUsername("ann");
    }

    @Test
    public void theTableListsEachResourceThroughItsKindAndLeavesOutUnknownKinds() {
        ResourceTableModel model = new ResourceTableModel(context);
        // Three descriptors go in, and the WebDAV one is left out. The SFTP resource therefore
        // lands on row 1, not row 2.
        model.setDescriptors(new ResourceDescriptor[]{ftp, new WebDavResourceDescriptor(), sftp});

        assertEquals(2, model.getRowCount());
        assertEquals("archive", model.getValueAt(0, 0));
        assertEquals("ftp.example", model.getValueAt(0, 1));
        // The port is given back as text: 21 becomes "21".
        assertEquals("21", model.getValueAt(0, 2));
        assertEquals("ann", model.getValueAt(0, 4));
        assertEquals("backup", model.getValueAt(1, 0));
        assertEquals("2222", model.getValueAt(1, 2));
        assertEquals("joe", model.getValueAt(1, 4));
        assertSame(sftp, model.getDescriptor(1));

        // moveUp returns the row the descriptor moved to, here from 1 to 0.
        assertEquals(0, model.moveUp(1));
        assertSame(sftp, model.getDescriptor(0));
    }

    @Test(expected = HandleException.class)
    public void noFormIsBuiltForAResourceThatNoKindKnows() {
        // A descriptor whose kind is not registered raises HandleException when its form is built.
        new ResourceFormBuilder(context, new WebDavResourceDescriptor()).buildForm();
    }
}
