/*
 * Provides a tab that edits a domain's datastore service and blocks two domains from using the
 * same storage location. On construction it takes the domain's first database, file or file-record
 * store descriptor. It then collects one editor per datastore type by dispatching a
 * ComponentCollectionEvent and shows them in a ServiceChoicePanel preselected to that descriptor,
 * with two actions offered as buttons and as a popup menu. The descriptor field holds the
 * committed value: saveDescriptor copies the editor into it and reloadDescriptor pushes it back.
 * While bound to the context, the tab answers permission events from other components and denies
 * any aimed at its own location, so destroy must run to remove that binding.
 */
package com.elrorio.inet.mft.management.client.gui.domain.datastore;

import com.elrorio.inet.mft.FileRecordStoreServiceDescriptor;
import com.elrorio.inet.mft.management.client.gui.common.ServiceChoicePanel;
import com.elrorio.inet.mft.management.client.gui.common.IdentifiedTabPanel;
import com.elrorio.inet.mft.management.client.gui.requests.ServicePermissionHandler;
import com.elrorio.inet.mft.management.client.gui.requests.ComponentCollectionEvent;
import com.elrorio.inet.mft.management.client.gui.requests.ServicePermissionEvent;
import com.elrorio.inet.mft.management.descriptors.DBStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DatastoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.FileStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.TextReplacements;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import net.miginfocom.swing.MigLayout;

public final class DatastoreDomain extends IdentifiedTabPanel implements ServicePermissionHandler {

    /**
     * Resource path and key constants are resolved once at class load. decodedStrings holds layout
     * constraint strings read by array index, so reordering it changes which constraint each add
     * call receives.
     */
    private static final String iconPath = decodeString("");
    private static final String descriptionKey = decodeString("");
    private static final String titleKey = decodeString("");
    private static final String[] decodedStrings = new String[]{decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString("")};
    private static final Icon icon;

    static {
        // The icon is loaded once through the class loader and shared by all instances through
        // getIcon.
        icon = new ImageIcon(DatastoreDomain.class.getClassLoader().getResource(iconPath), "");
    }

    public static int flowCounter;

    /**
     * The last committed service descriptor. It is null when the domain has none of the three
     * searched types, and only saveDescriptor replaces it. handle compares incoming requests
     * against this value, not against unsaved edits.
     */
    private ServiceDescriptor descriptor;
    private final JPanel panel;
    private final ServiceChoicePanel editorPanel;
    private final Action primaryAction;
    private final Action secondaryAction;

    public DatastoreDomain(EventContext context, DomainDescriptor descriptor) {
        super(context, descriptor.getName());
        int counter = flowCounter;
        // The descriptor must be found before editorPanel is built, because selectService below
        // preselects it.
        this.descriptor = findDescriptor(descriptor);
        panel = new JPanel();
        // Each request handler bound in this context answers the collection event with a fresh
        // empty editor for its own store type. The choice panel therefore offers one editor per
        // registered handler.
        editorPanel = new ServiceChoicePanel(decodedStrings[3], new StringResource(this.context, titleKey).toString(), new StringResource(this.context, descriptionKey).toString(), new ComponentCollectionEvent(this.context, descriptor.getName(), DatastoreServiceDescriptor.class).dispatch().getComponents(), true);
        primaryAction = new DataStoreSubmitAction(this.context, this);
        secondaryAction = new DataStoreRefreshAction(this.context, this);
        // Loads the committed descriptor into the matching editor once the actions exist.
        editorPanel.selectService(this.descriptor);
        // Registers for permission checks raised by other components. Without the matching unbind
        // in destroy, a disposed tab would keep vetoing other domains.
        this.context.bind(ServicePermissionEvent.class, this);
        initialize();
        if (counter != 0) {
            AbstractEvent.flowFlag = !AbstractEvent.flowFlag;
        }
    }

    private void initialize() {
        applyBorder();
        layoutTab();
    }

    private void layoutTab() {
        panel.setLayout(new BorderLayout(0, 0));
        panel.add(editorPanel, decodedStrings[5]);
        panel.add(createButtonsPanel(), decodedStrings[4]);
        // The tab title is the editor's toString, the same text that getText and toString return.
        tabs.addTab(editorPanel.toString(), panel);
    }

    private void applyBorder() {
        editorPanel.setBorder(UITools.createDataBorder());
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public ServiceDescriptor getValidDescriptor() {
        // Returns null rather than the current edit when the editor rejects its input. For the
        // database editor, that rejection also shows a notification and moves focus to the bad
        // field.
        return editorPanel.isCorrect() ? editorPanel.getService() : null;
    }

    public void saveDescriptor() {
        // Commits the editor's current values as a new descriptor. Until this runs, edits are seen
        // neither by getDescriptor nor by the conflict check in handle.
        descriptor = editorPanel.getService();
    }

    public void reloadDescriptor() {
        // Discards uncommitted edits by loading the committed descriptor back into the editor.
        editorPanel.selectService(descriptor);
    }

    @Override
    public void handle(ServicePermissionEvent event) {
        // Skipped when this domain has no datastore or when the event came from this same
        // component, so a domain never conflicts with itself.
        if (descriptor != null && this != event.getComponent()) {
            if (isSameLocation(event.getName(), event.getDescriptor())) {
                // A match on location denies the request with a PermissionException carrying an
                // empty message.
                event.setDenied(new PermissionException(""));
            }
        }
    }

    private boolean isSameLocation(String name, ServiceDescriptor anotherDescriptor) {
        // Descriptors of different concrete classes never conflict. This check also guarantees
        // that both sides share a class before the casts below.
        if (descriptor.getClass() != anotherDescriptor.getClass()) {
            return false;
        }
        if (descriptor instanceof FileStoreServiceDescriptor) {
            // Each directory is evaluated through a replacement built from its own domain name:
            // this.name on this side, the event's name on the other. The evaluated results are
            // compared ignoring case, so two paths that differ only in letter case count as one
            // location.
            return TextReplacements.replaceTokenB(this.name).evaluate(((FileStoreServiceDescriptor) descriptor).getDirectory()).equalsIgnoreCase(TextReplacements.replaceTokenB(name).evaluate(((FileStoreServiceDescriptor) anotherDescriptor).getDirectory()));
        }
        if (descriptor instanceof FileRecordStoreServiceDescriptor) {
            return TextReplacements.replaceTokenB(this.name).evaluate(((FileRecordStoreServiceDescriptor) descriptor).getDirectory()).equalsIgnoreCase(TextReplacements.replaceTokenB(name).evaluate(((FileRecordStoreServiceDescriptor) anotherDescriptor).getDirectory()));
        }
        // Any other type, such as a database store, conflicts only when the two descriptors are
        // equal.
        return descriptor.equals(anotherDescriptor);
    }

    public void showMenu(Component component, int x, int y) {
        int counter = flowCounter;
        JPopupMenu menu = new JPopupMenu();

        // Each call builds a fresh popup. The items wrap the same Action objects as the buttons,
        // so text and enabled state stay in step between the menu and the buttons.
        JMenuItem item = new JMenuItem(primaryAction);
        // deriveFont keeps the item's font family and size and only sets the style to plain.
        item.setFont(item.getFont().deriveFont(Font.PLAIN));
        menu.add(item);

        item = new JMenuItem(secondaryAction);
        item.setFont(item.getFont().deriveFont(Font.PLAIN));
        menu.add(item);

        menu.show(component, x, y);
        if (AbstractEvent.flowFlag) {
            counter++;
            flowCounter = counter;
        }
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    @Override
    public String toString() {
        return editorPanel.toString();
    }

    @Override
    public void destroy() {
        // Unbinding before super.destroy stops further permission events from reaching a disposed
        // tab.
        context.unbind(ServicePermissionEvent.class, this);
        super.destroy();
    }

    private JPanel createButtonsPanel() {
        // This local panel shadows the field of the same name and holds only the two buttons.
        // layoutTab places it beside the editor inside the field's panel.
        JPanel panel = new JPanel(new MigLayout(decodedStrings[0], decodedStrings[2], ""));

        JButton button = new JButton(primaryAction);
        JButton secondButton = new JButton(secondaryAction);
        // Gives both buttons one width so they line up whatever their labels say.
        UITools.makeSameWidth(button, secondButton);

        panel.add(button, decodedStrings[1]);
        panel.add(secondButton);
        panel.setBorder(UITools.createRecommendedBorder());

        return panel;
    }

    private ServiceDescriptor findDescriptor(DomainDescriptor descriptor) {
        // Only these three descriptor types are searched. When several match, the first returned
        // wins; an empty result leaves the domain with a null descriptor.
        ServiceDescriptor[] descriptors = descriptor.findServiceDescriptors(DBStoreServiceDescriptor.class, FileStoreServiceDescriptor.class, FileRecordStoreServiceDescriptor.class);
        return descriptors.length > 0 ? descriptors[0] : null;
    }

    // Decodes an obfuscated string constant with a position-dependent XOR key.
    private static String decodeString(String key) {
        // Each character is XORed with a mask picked by its index modulo 5, so indexes 0, 5 and 10
        // share a mask. A one-character input is XORed with the default mask first and then again
        // with the index-0 mask. The result is interned, so equal outputs share one pooled String.
        char[] buffer = key.toCharArray();
        if (buffer.length == 1) {
            buffer[0] = (char) (buffer[0] ^ 94);
        }
        for (int i = 0; i < buffer.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 30;
                    break;
                case 1:
                    mask = 107;
                    break;
                case 2:
                    mask = 30;
                    break;
                case 3:
                    mask = 82;
                    break;
                default:
                    mask = 94;
                    break;
            }
            buffer[i] = (char) (buffer[i] ^ mask);
        }
        return new String(buffer).intern();
    }

}
