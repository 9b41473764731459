/*
 * Swing panel for choosing a domain's authentication service. The constructor finds the domain's
 * current service among eight descriptor classes, collects the available ServiceSelector
 * components by dispatching a ComponentCollectionEvent, orders them with
 * ServiceDescriptorComparator, and builds a ServiceChoicePanel plus a button row for the add and
 * revert actions. Two values are kept apart: selectedService is the last applied service, while
 * getSelectedService reads the choice panel's current, possibly unapplied, choice.
 * AddServiceAction copies that choice into selectedService through syncSelectedService after a
 * successful update, and RevertServiceAction restores the choice panel to selectedService through
 * reselectService.
 */
package com.elrorio.inet.mft.management.client.gui.domain.authentication;

import com.elrorio.inet.mft.management.client.gui.common.ServiceChoicePanel;
import com.elrorio.inet.mft.management.client.gui.common.ServiceSelector;
import com.elrorio.inet.mft.management.client.gui.requests.ComponentCollectionEvent;
import com.elrorio.inet.mft.management.descriptors.AccountAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.AuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.CustomAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DBAccessAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DBAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.LDAPAccessAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.LDAPAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.authentication.ntlm.NtlmServiceDescriptor;
import com.elrorio.inet.mft.subsystems.authentication.pam.PamAuthenticationServiceDescriptor;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.util.Arrays;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class AuthenticationPanel extends JPanel {
    private final String domainName;
    private final ServiceChoicePanel serviceList;
    private final Action addAction;
    private final Action refreshAction;
    public static boolean suppressEvents;
    /**
     * Service treated as applied to the domain, or null when the domain has none of the listed
     * types; only syncSelectedService changes it after construction.
     */
    private ServiceDescriptor selectedService;

    public AuthenticationPanel(EventContext ctx, DomainDescriptor descriptor) {
        super();
        boolean suppress = suppressEvents;
        domainName = descriptor.getName();
        // Computed first so that the choice panel can be preset to it once buildUi has run.
        selectedService = findDefaultService(descriptor);

        ComponentCollectionEvent evt = new ComponentCollectionEvent(ctx, descriptor.getName(), AuthenticationServiceDescriptor.class);
        ServiceSelector selectors[] = evt.dispatch().getComponents();
        // Sorts in place, which sets the order in which the choice panel lists the selectors.
        Arrays.sort(selectors, new ServiceDescriptorComparator(this));
        serviceList = new ServiceChoicePanel(resourceKeys[5],
                (new StringResource(ctx, titleKey)).toString(),
                (new StringResource(ctx, labelKey)).toString(),
                selectors, true);
        // Both actions must exist before buildUi, because createButtonPanel wraps them in buttons.
        addAction = new AddServiceAction(ctx, this);
        refreshAction = new RevertServiceAction(ctx, this);
        buildUi();
        serviceList.selectService(selectedService);
        if (suppress){
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
    }

    public String getDomainName() {
        return domainName;
    }

    public ServiceDescriptor getService() {
        return selectedService;
    }

    public ServiceDescriptor getSelectedService() {
        // Returns null while the choice panel reports its input as not correct, so callers must
        // handle an unusable choice.
        return serviceList.isCorrect() ? serviceList.getService() : null;
    }

    public void syncSelectedService() {
        // Unlike getSelectedService, this skips the isCorrect check.
        selectedService = serviceList.getService();
    }

    public void reselectService() {
        serviceList.selectService(selectedService);
    }

    private void buildUi() {
        applyListBorder();
        layoutPanels();
    }

    private void applyListBorder() {
        serviceList.setBorder(UITools.createDataBorder());
    }

    /**
     * BorderLayout with zero gaps; the service list and the button panel go to the regions named
     * by resourceKeys 3 and 4.
     */
    private void layoutPanels() {
        setLayout(new BorderLayout(0, 0));
        add(serviceList, resourceKeys[3]);
        add(createButtonPanel(), resourceKeys[4]);
    }

    /**
     * Both buttons get the same width; resourceKeys 0 and 2 feed the MigLayout constructor, and
     * resourceKeys 1 is the add button's cell constraint.
     */
    private JComponent createButtonPanel() {
        JButton add = new JButton(addAction);
        JButton restore = new JButton(refreshAction);
        UITools.makeSameWidth(add, restore);
        JPanel buttonPanel = new JPanel(new MigLayout(resourceKeys[0], resourceKeys[2], ""));
        buttonPanel.add(add, resourceKeys[1]);
        buttonPanel.add(restore);
        buttonPanel.setBorder(UITools.createRecommendedBorder());
        return buttonPanel;
    }

    /**
     * Returns the first descriptor the domain has of any listed class, or null when it has none;
     * which match comes first when several exist is decided by findServiceDescriptors.
     */
    private ServiceDescriptor findDefaultService(DomainDescriptor descriptor) {
        ServiceDescriptor services[] = descriptor.findServiceDescriptors(
                new Class[]{
                        AccountAuthenticationServiceDescriptor.class,
                        DBAuthenticationServiceDescriptor.class,
                        DBAccessAuthenticationServiceDescriptor.class,
                        LDAPAuthenticationServiceDescriptor.class,
                        LDAPAccessAuthenticationServiceDescriptor.class,
                        CustomAuthenticationServiceDescriptor.class,
                        NtlmServiceDescriptor.class,
                        PamAuthenticationServiceDescriptor.class});
        return services.length <= 0 ? null : services[0];
    }

    private static final String[] resourceKeys;
    private static final String labelKey;
    private static final String titleKey;

    static {
        // labelKey and titleKey are resolved through StringResource for the choice panel's label
        // and title. resourceKeys holds the layout constraints and region names used above, plus
        // the first ServiceChoicePanel argument.
        String s[] = new String[6];
        labelKey = decrypt(toChars(""));
        titleKey = decrypt(toChars(""));
        s[0] = decrypt(toChars(""));
        s[1] = decrypt(toChars(""));
        s[2] = decrypt(toChars(""));
        s[3] = decrypt(toChars(""));
        s[4] = decrypt(toChars(""));
        s[5] = decrypt(toChars(""));
        resourceKeys = s;
    }

    /**
     * A one-character literal is XORed with 13; longer ones pass through for decrypt.
     */
    private static char[] toChars(String s1) {
        char[] c = s1.toCharArray();
        if (c.length == 1){
            c[0] = (char)((char)c[0] ^ 13);
        }
        return c;
    }

    // Restores an XOR-masked string
    private static String decrypt(final char[] chars) {
        final char[] result = chars;
        for (int length = result.length, i = 0; length > i; ++i) {
            final char[] array = result;
            final int n = i;
            final char c = array[n];
            char c2 = ' ';
            // The key cycles every five characters, so index 8 takes the same key as index 3.
            switch (i % 5) {
                case 0: {
                    c2 = '/';
                    break;
                }
                case 1: {
                    c2 = 'd';
                    break;
                }
                case 2: {
                    c2 = '6';
                    break;
                }
                case 3: {
                    c2 = '\001';
                    break;
                }
                default: {
                    c2 = '\r';
                    break;
                }
            }
            array[n] = (char)(c ^ c2);
        }
        return new String(result).intern();
    }
}
