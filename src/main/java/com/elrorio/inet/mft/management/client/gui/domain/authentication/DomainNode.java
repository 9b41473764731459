/*
 * Builds the tree node and tab panel for one authentication domain. The constructor first creates
 * an AuthenticationPanel for the domain descriptor and a phone authentication panel, then adds
 * both as tabs. The phone panel gets the domain's first PFServiceDescriptor, or null if there is
 * none, plus the subviews returned by a PhoneAuthenticationRequest dispatched on the shared
 * EventContext. The node's text, its icon and its tab titles all come from the static label and
 * icon constants.
 */
package com.elrorio.inet.mft.management.client.gui.domain.authentication;

import com.elrorio.inet.mft.PhoneAuthenticationSubview;
import com.elrorio.inet.mft.PhoneAuthenticationRequest;
import com.elrorio.inet.mft.management.client.gui.common.IdentifiedTabPanel;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.authentication.phone.gui.PhoneAuthenticationController;
import com.elrorio.inet.mft.subsystems.authentication.phone.gui.PhoneAuthenticationPanel;
import com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor.PFServiceDescriptor;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.EventContext;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

public class DomainNode extends IdentifiedTabPanel {

    /**
     * One icon instance is shared by every node. Its resource path is computed once, when the
     * class loads, through toXorChars(xorDecode(...)), and the second argument is the icon
     * description.
     */
    private static final Icon icon = new ImageIcon(DomainNode.class.getResource(toXorChars(xorDecode("")).toString()), "");

    private final AuthenticationPanel domainPanel;
    private final PhoneAuthenticationPanel phoneAuthPanel;

    /**
     * labels[0] is used both as the node text returned by toString and as the first tab's title,
     * and labels[1] titles the phone tab.
     */
    private static final String[] labels = new String[] {
            toXorChars(xorDecode("")).toString(),
            toXorChars(xorDecode("")).toString()
    };

    /**
     * Both panels must exist before addTabs runs, because addTabs hands them to the inherited tabs
     * container; building the phone panel also dispatches a request, so each new node sends one.
     */
    public DomainNode(EventContext context, DomainDescriptor descriptor) {
        super(context, descriptor.getName());
        domainPanel = new AuthenticationPanel(context, descriptor);
        phoneAuthPanel = createPhonePanel(context, descriptor);
        addTabs();
    }

    private PhoneAuthenticationPanel createPhonePanel(EventContext context, DomainDescriptor descriptor) {
        ServiceDescriptor phoneServiceDescriptor = findPhoneDescriptor(descriptor);
        // The request is dispatched during construction and its subviews are used at once, so they
        // are fixed for the lifetime of this panel.
        PhoneAuthenticationSubview[] phoneAuthenticationSubviews = new PhoneAuthenticationRequest(context).dispatch().getSubviews();
        // The controller is tied to the domain by its name, not by the descriptor object.
        PhoneAuthenticationController controller = new PhoneAuthenticationController(context, descriptor.getName());
        return new PhoneAuthenticationPanel(controller, phoneServiceDescriptor, phoneAuthenticationSubviews);
    }

    /**
     * A new, empty popup is created on each call, so the menu shown has no items.
     */
    public void showMenu(Component component, int x, int y) {
        new JPopupMenu().show(component, x, y);
    }

    /**
     * Delegates to toString, so the node text and the first tab title stay the same string.
     */
    public String getText() {
        return this.toString();
    }

    public Icon getIcon() {
        return icon;
    }

    @Override
    public String toString() {
        return labels[0];
    }
    
    private void addTabs() {
        tabs.addTab(labels[0], domainPanel);
        tabs.addTab(labels[1], phoneAuthPanel);
    }
    
    private ServiceDescriptor findPhoneDescriptor(DomainDescriptor descriptor) {
        ServiceDescriptor[] serviceDescriptors = descriptor.findServiceDescriptors(CollectionTools.array(new Class[]{PFServiceDescriptor.class}));
        // Only the first matching descriptor is used; with no match the phone panel receives null.
        return serviceDescriptors.length > 0 ? serviceDescriptors[0] : null;
    }

    // first step of decoding the obfuscated string constants
    private static char[] xorDecode(String s) {
        char[] cs = s.toCharArray();
        // Only a one-character input is changed; longer and empty strings pass through unchanged
        // to toXorChars.
        if (cs.length == 1) {
            cs[0] ^= 0x2f;
        }
        return cs;
    }

    // second step: xor every char with a key cycling over five values
    private static String toXorChars(char[] cs) {
        for (int index = 0; index < cs.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 90;
                    break;
                case 1:
                    key = 126;
                    break;
                case 2:
                    key = 19;
                    break;
                case 3:
                    key = 34;
                    break;
                default:
                    key = 47;
                    break;
            }
            cs[index] = (char) (cs[index] ^ key);
        }
        // The result is interned, so equal strings share one instance, and the callers' toString()
        // returns that same string.
        return new String(cs).intern();
    }

}
