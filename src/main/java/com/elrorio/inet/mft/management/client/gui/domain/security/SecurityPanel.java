/*
 * Edits a domain's connection, session, file-size, transfer-volume and login-lockout limits in a
 * Swing tab, with one checkbox per limit plus spinners for its numbers. The constructor pulls each
 * limit's descriptor from the DomainDescriptor into a field, builds the controls, and calls
 * refreshControls to copy the fields into them. updateServiceDescriptors copies the controls back
 * into the fields, while buildServiceDescriptors returns fresh descriptors and leaves the fields
 * alone; in both directions a null field and an unchecked box mean the same thing. Sizes are shown
 * in megabytes and stored in bytes; reset periods are shown in days and timeouts in minutes, and
 * both are stored in milliseconds. One pair of Action objects drives both the button row and the
 * popup menu.
 */
package com.elrorio.inet.mft.management.client.gui.domain.security;

import com.elrorio.inet.mft.management.client.gui.common.IdentifiedTabPanel;
import com.elrorio.inet.mft.management.descriptors.AccountAuthorizationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.IPAuthorizationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxConcurrentConnectionsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxDownloadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxFileDownloadSizeServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxFileUploadSizeServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxIPConnectionsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxSessionDownloadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxSessionUploadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxTransfersServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxUploadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.tools.BoxController;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

/**
 * A tab panel whose context and tabs members come from IdentifiedTabPanel; the constructor uses
 * both, so they must be ready once super returns.
 */
public final class SecurityPanel extends IdentifiedTabPanel {
    
    
    
    /**
     * Text for the checkboxes and labels: initLabels passes each one with the context to
     * StringResource and shows its toString. countLabelText, periodLabelText, attemptsLabelText
     * and restoreLabelText are each shared by more than one label.
     */
    private static final String concurrentConnectionsLabelText = xorDecode(toXorChars(""));
    private static final String ipConnectionsLabelText = xorDecode(toXorChars(""));
    private static final String fileUploadSizeLabelText = xorDecode(toXorChars(""));
    private static final String fileDownloadSizeLabelText = xorDecode(toXorChars(""));
    private static final String sessionUploadsLabelText = xorDecode(toXorChars(""));
    private static final String sessionDownloadsLabelText = xorDecode(toXorChars(""));
    private static final String uploadsLabelText = xorDecode(toXorChars(""));
    private static final String downloadsLabelText = xorDecode(toXorChars(""));
    private static final String transfersLabelText = xorDecode(toXorChars(""));
    private static final String countLabelText = xorDecode(toXorChars(""));
    private static final String periodLabelText = xorDecode(toXorChars(""));
    private static final String accountAuthLabelText = xorDecode(toXorChars(""));
    private static final String ipAuthLabelText = xorDecode(toXorChars(""));
    private static final String attemptsLabelText = xorDecode(toXorChars(""));
    private static final String restoreLabelText = xorDecode(toXorChars(""));
    /**
     * Assigned in the static block at the end of the class, after strings2 has been built, and
     * returned by getIcon.
     */
    private static final Icon icon;
    /**
     * Bytes per megabyte, 1,048,576. Sizes are multiplied by it when built and divided by it when
     * shown, so 100 on a spinner becomes 104,857,600 bytes.
     */
    private static final int megabyte = 1024*1024;
    
    /**
     * Current descriptor per limit, null when the limit is off. These are not final because
     * updateServiceDescriptors replaces them, and getServiceDescriptors hands them out as they
     * stand.
     */
    private MaxConcurrentConnectionsServiceDescriptor concurrentConnectionsDescriptor;
    private MaxIPConnectionsServiceDescriptor ipConnectionsDescriptor;
    private MaxSessionDownloadsServiceDescriptor sessionDownloadsDescriptor;
    private MaxSessionUploadsServiceDescriptor sessionUploadsDescriptor;
    private MaxFileDownloadSizeServiceDescriptor fileDownloadSizeDescriptor;
    private MaxFileUploadSizeServiceDescriptor fileUploadSizeDescriptor;
    private MaxUploadsServiceDescriptor uploadsDescriptor;
    private MaxDownloadsServiceDescriptor downloadsDescriptor;
    private MaxTransfersServiceDescriptor transfersDescriptor;
    private AccountAuthorizationServiceDescriptor accountAuthorizationDescriptor;
    private IPAuthorizationServiceDescriptor ipAuthorizationDescriptor;
    
    /**
     * Controls for each limit: a checkbox that says whether the limit applies, spinners for its
     * numbers, and labels for units. They are created once in the constructor, and only their
     * state changes afterwards.
     */
    private final JCheckBox concurrentConnectionsBox;
    private final IntegerSpinner concurrentConnectionsSpinner;
    private final JCheckBox ipConnectionsBox;
    private final IntegerSpinner ipConnectionsSpinner;
    private final JCheckBox sessionDownloadsBox;
    private final IntegerSpinner sessionDownloadsSpinner;
    private final JCheckBox sessionUploadsBox;
    private final IntegerSpinner sessionUploadsSpinner;
    private final JCheckBox fileDownloadSizeBox;
    private final IntegerSpinner fileDownloadSizeSpinner;
    private final JLabel fileDownloadSizeLabel;
    private final JCheckBox fileUploadSizeBox;
    private final IntegerSpinner fileUploadSizeSpinner;
    private final JLabel fileUploadSizeLabel;
    private final JCheckBox uploadsBox;
    private final IntegerSpinner uploadsSpinner;
    private final JLabel uploadsLabel;
    private final IntegerSpinner uploadsPeriodSpinner;
    private final JLabel uploadsPeriodLabel;
    private final JCheckBox downloadsBox;
    private final IntegerSpinner downloadsSpinner;
    private final JLabel downloadsLabel;
    private final IntegerSpinner downloadsPeriodSpinner;
    private final JLabel downloadsPeriodLabel;
    private final JCheckBox transfersBox;
    private final IntegerSpinner transfersSpinner;
    private final JLabel transfersLabel;
    private final IntegerSpinner transfersPeriodSpinner;
    private final JLabel transfersPeriodLabel;
    private final JCheckBox accountAuthBox;
    private final IntegerSpinner accountAuthAttemptsSpinner;
    private final JLabel accountAuthAttemptsLabel;
    private final IntegerSpinner accountAuthTimeoutSpinner;
    private final JLabel accountAuthTimeoutLabel;
    private final IntegerSpinner accountAuthRestoreSpinner;
    private final JLabel accountAuthRestoreLabel;
    private final JCheckBox ipAuthBox;
    private final IntegerSpinner ipAuthAttemptsSpinner;
    private final JLabel ipAuthAttemptsLabel;
    private final IntegerSpinner ipAuthTimeoutSpinner;
    private final JLabel ipAuthTimeoutLabel;
    private final IntegerSpinner ipAuthRestoreSpinner;
    private final JLabel ipAuthRestoreLabel;
    /**
     * firstAction is shared by the first button and the first popup item, and secondAction by the
     * second of each, so both places show the same Action.
     */
    private final Action firstAction;
    private final Action secondAction;
    
    /**
     * Field setup must finish before refreshControls runs, since it touches every checkbox,
     * spinner and descriptor field. Labels are set and the tab is added first, then the controls
     * get their values.
     */
    public SecurityPanel(EventContext context, DomainDescriptor domainDescriptor) {
        super(context, domainDescriptor.getName());
        // Read before any other work, so the test at the end uses checkCount as it was on entry,
        // not the value refreshControls may store during this constructor.
        int count = checkCount;

        // The descriptor is looked up by class and cast to that class. Whatever comes back becomes
        // the starting state, and a null shows as an unchecked box in refreshControls.
        concurrentConnectionsDescriptor = (MaxConcurrentConnectionsServiceDescriptor)
                domainDescriptor.findServiceDescriptor(MaxConcurrentConnectionsServiceDescriptor.class);
        concurrentConnectionsBox = new JCheckBox();
        concurrentConnectionsSpinner = new IntegerSpinner(0L, 1000L, 1L, 100L);
        // EnablingController links the spinner to its checkbox. The same pairing is repeated for
        // every limit below, with the period or lockout spinners included in the group where
        // present.
        new EnablingController(concurrentConnectionsBox, new JComponent[] {concurrentConnectionsSpinner});

        ipConnectionsDescriptor = (MaxIPConnectionsServiceDescriptor)
                domainDescriptor.findServiceDescriptor(MaxIPConnectionsServiceDescriptor.class);
        ipConnectionsBox = new JCheckBox();
        ipConnectionsSpinner = new IntegerSpinner(0L, 1000L, 1L, 100L);
        new EnablingController(ipConnectionsBox, new JComponent[] {ipConnectionsSpinner});

        sessionDownloadsDescriptor = (MaxSessionDownloadsServiceDescriptor)
                domainDescriptor.findServiceDescriptor(MaxSessionDownloadsServiceDescriptor.class);
        sessionDownloadsBox = new JCheckBox();
        sessionDownloadsSpinner = new IntegerSpinner(0L, 1000L, 10L, 100L);
        new EnablingController(sessionDownloadsBox, new JComponent[] {sessionDownloadsSpinner});

        sessionUploadsDescriptor = (MaxSessionUploadsServiceDescriptor)
                domainDescriptor.findServiceDescriptor(MaxSessionUploadsServiceDescriptor.class);
        sessionUploadsBox = new JCheckBox();
        sessionUploadsSpinner = new IntegerSpinner(0L, 1000L, 10L, 100L);
        new EnablingController(sessionUploadsBox, new JComponent[] {sessionUploadsSpinner});

        fileDownloadSizeDescriptor = (MaxFileDownloadSizeServiceDescriptor)
                domainDescriptor.findServiceDescriptor(MaxFileDownloadSizeServiceDescriptor.class);
        fileDownloadSizeBox = new JCheckBox();
        fileDownloadSizeSpinner = new IntegerSpinner(0L, 1000L, 10L, 100L);
        fileDownloadSizeLabel = new JLabel();
        new EnablingController(fileDownloadSizeBox, new JComponent[] {fileDownloadSizeSpinner});

        fileUploadSizeDescriptor = (MaxFileUploadSizeServiceDescriptor)
                domainDescriptor.findServiceDescriptor(MaxFileUploadSizeServiceDescriptor.class);
        fileUploadSizeBox = new JCheckBox();
        fileUploadSizeSpinner = new IntegerSpinner(0L, 1000L, 10L, 100L);
        fileUploadSizeLabel = new JLabel();
        new EnablingController(fileUploadSizeBox, new JComponent[] {fileUploadSizeSpinner});

        uploadsDescriptor = (MaxUploadsServiceDescriptor)
                domainDescriptor.findServiceDescriptor(MaxUploadsServiceDescriptor.class);
        uploadsBox = new JCheckBox();
        // Upload volume in megabytes; its period companion below is read as whole days.
        uploadsSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
        uploadsLabel = new JLabel();
        uploadsPeriodSpinner = new IntegerSpinner(1L, 1000L, 1L);
        uploadsPeriodLabel = new JLabel();
        new EnablingController(uploadsBox, new JComponent[] {uploadsSpinner, uploadsPeriodSpinner});

        downloadsDescriptor = (MaxDownloadsServiceDescriptor)
                domainDescriptor.findServiceDescriptor(MaxDownloadsServiceDescriptor.class);
        downloadsBox = new JCheckBox();
        downloadsSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
        downloadsLabel = new JLabel();
        downloadsPeriodSpinner = new IntegerSpinner(1L, 1000L, 1L);
        downloadsPeriodLabel = new JLabel();
        new EnablingController(downloadsBox, new JComponent[] {downloadsSpinner, downloadsPeriodSpinner});

        transfersDescriptor = (MaxTransfersServiceDescriptor)
                domainDescriptor.findServiceDescriptor(MaxTransfersServiceDescriptor.class);
        transfersBox = new JCheckBox();
        transfersSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
        transfersLabel = new JLabel();
        transfersPeriodSpinner = new IntegerSpinner(1L, 1000L, 1L);
        transfersPeriodLabel = new JLabel();
        new EnablingController(transfersBox, new JComponent[] {transfersSpinner, transfersPeriodSpinner});
        // BoxController takes the uploads and downloads boxes as one group and the transfers box
        // as another; the relation between them is set by that class.
        new BoxController(new JCheckBox[] {uploadsBox, downloadsBox}, new JCheckBox[] {transfersBox});

        accountAuthorizationDescriptor = (AccountAuthorizationServiceDescriptor)
                domainDescriptor.findServiceDescriptor(AccountAuthorizationServiceDescriptor.class);
        accountAuthBox = new JCheckBox();
        accountAuthAttemptsSpinner = new IntegerSpinner(1L, 100L, 1L, 3L);
        accountAuthAttemptsLabel = new JLabel();
        accountAuthTimeoutSpinner = new IntegerSpinner(1L, 1000L, 1L, 3L);
        accountAuthTimeoutLabel = new JLabel();
        // Restore time in minutes, which refreshControls sets to 0 when there is no lockout
        // descriptor; attempts then get 3 and the timeout 3 minutes.
        accountAuthRestoreSpinner = new IntegerSpinner(0L, 1000L, 1L, 0L);
        accountAuthRestoreLabel = new JLabel();
        new EnablingController(accountAuthBox, new JComponent[] {
            accountAuthAttemptsSpinner, accountAuthTimeoutSpinner, accountAuthRestoreSpinner});

        ipAuthorizationDescriptor = (IPAuthorizationServiceDescriptor)
                domainDescriptor.findServiceDescriptor(IPAuthorizationServiceDescriptor.class);
        ipAuthBox = new JCheckBox();
        ipAuthAttemptsSpinner = new IntegerSpinner(1L, 100L, 1L, 3L);
        ipAuthAttemptsLabel = new JLabel();
        ipAuthTimeoutSpinner = new IntegerSpinner(1L, 1000L, 1L, 3L);
        ipAuthTimeoutLabel = new JLabel();
        ipAuthRestoreSpinner = new IntegerSpinner(0L, 1000L, 1L, 0L);
        ipAuthRestoreLabel = new JLabel();
        new EnablingController(ipAuthBox, new JComponent[] {
            ipAuthAttemptsSpinner, ipAuthTimeoutSpinner, ipAuthRestoreSpinner});

        // Both actions get this panel along with the context.
        firstAction = new ApplyDescriptorsAction(this.context, this);
        secondAction = new CloseAction(this.context, this);

        // Checkbox and label text is set before createContentPanel lays them out.
        initLabels();
        // The tab title is toString, the same text getText returns.
        tabs.addTab(this.toString(), createContentPanel());
        // Gives every control its starting value from the descriptor fields read above.
        refreshControls();
        // Flips AbstractEvent.flag only when checkCount was nonzero on entry; with its starting
        // value of 0 the flag is left as it is.
        if (count != 0) {
            AbstractEvent.flag = !AbstractEvent.flag;
        }
    }

    /**
     * Returns the eleven descriptor fields in a fixed order, including nulls for limits that are
     * off. The array is new on each call, but the descriptors in it are the fields themselves.
     */
    public ServiceDescriptor[] getServiceDescriptors() {
        return new ServiceDescriptor[] {
            concurrentConnectionsDescriptor, ipConnectionsDescriptor, sessionDownloadsDescriptor,
            sessionUploadsDescriptor, fileDownloadSizeDescriptor, fileUploadSizeDescriptor,
            uploadsDescriptor, downloadsDescriptor, transfersDescriptor, accountAuthorizationDescriptor,
            ipAuthorizationDescriptor
        };
    }

    /**
     * Builds new descriptors from the controls, one per checked box, in the same order as
     * getServiceDescriptors but with no nulls, so the length runs from 0 to 11. The descriptor
     * fields are not changed.
     */
    public ServiceDescriptor[] buildServiceDescriptors() {
        List list = new ArrayList();

        if (concurrentConnectionsBox.isSelected()) {
            // Counts are passed through as plain ints with no unit change.
            list.add(new MaxConcurrentConnectionsServiceDescriptor(concurrentConnectionsSpinner.getIntValue()));
        }

        if (ipConnectionsBox.isSelected()) {
            list.add(new MaxIPConnectionsServiceDescriptor(ipConnectionsSpinner.getIntValue()));
        }

        if (sessionDownloadsBox.isSelected()) {
            list.add(new MaxSessionDownloadsServiceDescriptor(sessionDownloadsSpinner.getIntValue()));
        }

        if (sessionUploadsBox.isSelected()) {
            list.add(new MaxSessionUploadsServiceDescriptor(sessionUploadsSpinner.getIntValue()));
        }

        if (fileDownloadSizeBox.isSelected()) {
            // Spinner megabytes times 1,048,576, done in long arithmetic because getLongValue
            // comes first; 100 becomes 104,857,600.
            list.add(new MaxFileDownloadSizeServiceDescriptor(fileDownloadSizeSpinner.getLongValue() * megabyte));
        }

        if (fileUploadSizeBox.isSelected()) {
            list.add(new MaxFileUploadSizeServiceDescriptor(fileUploadSizeSpinner.getLongValue() * megabyte));
        }

        if (uploadsBox.isSelected()) {
            // Period days become milliseconds at 24 * 60 * 60 * 1000 = 86,400,000 per day,
            // evaluated left to right from a long value, so 7 days gives 604,800,000 ms.
            list.add(new MaxUploadsServiceDescriptor(
                uploadsSpinner.getLongValue() * megabyte, uploadsPeriodSpinner.getLongValue() * 24 * 60 * 60 * 1000));
        }

        if (downloadsBox.isSelected()) {
            list.add(new MaxDownloadsServiceDescriptor(
                downloadsSpinner.getLongValue() * megabyte, downloadsPeriodSpinner.getLongValue() * 24 * 60 * 60 * 1000));
        }

        if (transfersBox.isSelected()) {
            list.add(new MaxTransfersServiceDescriptor(
                transfersSpinner.getLongValue() * megabyte, transfersPeriodSpinner.getLongValue() * 24 * 60 * 60 * 1000));
        }

        if (accountAuthBox.isSelected()) {
            // Attempts stay a count, while timeout and restore minutes become milliseconds at
            // 60,000 each, so 3 minutes gives 180,000 ms.
            list.add(new AccountAuthorizationServiceDescriptor(
                accountAuthAttemptsSpinner.getIntValue(),
                accountAuthTimeoutSpinner.getLongValue() * 60 * 1000,
                accountAuthRestoreSpinner.getLongValue() * 60 * 1000));
        }

        if (ipAuthBox.isSelected()) {
            list.add(new IPAuthorizationServiceDescriptor(
                ipAuthAttemptsSpinner.getIntValue(),
                ipAuthTimeoutSpinner.getLongValue() * 60 * 1000,
                ipAuthRestoreSpinner.getLongValue() * 60 * 1000));
        }

        // The list is a raw List, so the result of toArray needs this cast to the typed array.
        return (ServiceDescriptor[]) list.toArray(new ServiceDescriptor[list.size()]);
    }

    /**
     * Applies the same unit conversions as buildServiceDescriptors but stores the results in the
     * fields, with null for each unchecked box, so getServiceDescriptors then reflects the
     * controls.
     */
    public void updateServiceDescriptors() {
        concurrentConnectionsDescriptor =
            concurrentConnectionsBox.isSelected()?
                new MaxConcurrentConnectionsServiceDescriptor(concurrentConnectionsSpinner.getIntValue()) : null;
        ipConnectionsDescriptor =
            ipConnectionsBox.isSelected()?
                new MaxIPConnectionsServiceDescriptor(ipConnectionsSpinner.getIntValue()) : null;
        sessionDownloadsDescriptor =
            sessionDownloadsBox.isSelected()?
                new MaxSessionDownloadsServiceDescriptor(sessionDownloadsSpinner.getIntValue()) : null;
        sessionUploadsDescriptor =
            sessionUploadsBox.isSelected()?
                new MaxSessionUploadsServiceDescriptor(sessionUploadsSpinner.getIntValue()) : null;
        fileDownloadSizeDescriptor =
            fileDownloadSizeBox.isSelected()?
                    new MaxFileDownloadSizeServiceDescriptor(fileDownloadSizeSpinner.getLongValue() * megabyte) : null;
        fileUploadSizeDescriptor =
            fileUploadSizeBox.isSelected()?
                new MaxFileUploadSizeServiceDescriptor(fileUploadSizeSpinner.getLongValue() * megabyte) : null;
        uploadsDescriptor =
            uploadsBox.isSelected()?
                new MaxUploadsServiceDescriptor(uploadsSpinner.getLongValue() * megabyte,
                    uploadsPeriodSpinner.getLongValue() * 24 * 60 * 60 * 1000) :
                    null;
        downloadsDescriptor =
            downloadsBox.isSelected()?
                new MaxDownloadsServiceDescriptor(downloadsSpinner.getLongValue() * megabyte,
                    downloadsPeriodSpinner.getLongValue() * 24 * 60 * 60 * 1000) :
                    null;
        transfersDescriptor =
            transfersBox.isSelected()?
                new MaxTransfersServiceDescriptor(transfersSpinner.getLongValue() * megabyte,
                    transfersPeriodSpinner.getLongValue() * 24 * 60 * 60 * 1000) :
                    null;
        accountAuthorizationDescriptor =
            accountAuthBox.isSelected()?
                new AccountAuthorizationServiceDescriptor(accountAuthAttemptsSpinner.getIntValue(),
                    accountAuthTimeoutSpinner.getLongValue() * 60 * 1000,
                    accountAuthRestoreSpinner.getLongValue() * 60 * 1000) :
                    null;
        ipAuthorizationDescriptor =
            ipAuthBox.isSelected()?
                new IPAuthorizationServiceDescriptor(ipAuthAttemptsSpinner.getIntValue(),
                    ipAuthTimeoutSpinner.getLongValue() * 60 * 1000,
                    ipAuthRestoreSpinner.getLongValue() * 60 * 1000) :
                    null;
    }

    /**
     * Inverse of updateServiceDescriptors: each box is checked exactly when its field is non-null.
     * Each spinner gets the field's value in display units or, with no descriptor, a fixed value
     * (100, 1000, 1 day, 3 attempts, 3 minutes, 0 minutes).
     */
    public void refreshControls() {
        int count = checkCount;
        concurrentConnectionsBox.setSelected(concurrentConnectionsDescriptor != null);
        concurrentConnectionsSpinner.setIntValue(
            concurrentConnectionsDescriptor != null? concurrentConnectionsDescriptor.getValue() : 100);
        ipConnectionsBox.setSelected(ipConnectionsDescriptor != null);
        ipConnectionsSpinner.setIntValue(
            ipConnectionsDescriptor != null? ipConnectionsDescriptor.getValue() : 100);
        sessionDownloadsBox.setSelected(sessionDownloadsDescriptor != null);
        sessionDownloadsSpinner.setIntValue(
            sessionDownloadsDescriptor != null? sessionDownloadsDescriptor.getValue() : 100);
        sessionUploadsBox.setSelected(sessionUploadsDescriptor != null);
        sessionUploadsSpinner.setIntValue(
            sessionUploadsDescriptor != null? sessionUploadsDescriptor.getValue() : 100);
        fileDownloadSizeBox.setSelected(fileDownloadSizeDescriptor != null);
        // Integer division truncates, so a stored 1,572,864 bytes (1.5 MB) shows as 1 and is saved
        // back as 1,048,576 bytes by updateServiceDescriptors.
        fileDownloadSizeSpinner.setLongValue(
                fileDownloadSizeDescriptor != null? fileDownloadSizeDescriptor.getValue() / megabyte : 100);
        fileUploadSizeBox.setSelected(fileUploadSizeDescriptor != null);
        fileUploadSizeSpinner.setLongValue(
            fileUploadSizeDescriptor != null? fileUploadSizeDescriptor.getValue() / megabyte : 100);
        uploadsBox.setSelected(uploadsDescriptor != null);
        uploadsSpinner.setLongValue(
            uploadsDescriptor != null? uploadsDescriptor.getValue() / megabyte : 1000);
        // 24 * 60 * 60 * 1000 is 86,400,000 and fits in an int. A reset period of 172,800,000 ms
        // shows as 2 days, and any remainder under a day is dropped.
        uploadsPeriodSpinner.setLongValue(
                uploadsDescriptor != null? uploadsDescriptor.getResetPeriod() / (24 * 60 * 60 * 1000) : 1);
        downloadsBox.setSelected(downloadsDescriptor != null);
        downloadsSpinner.setLongValue(
            downloadsDescriptor != null? downloadsDescriptor.getValue() / megabyte : 1000);
        downloadsPeriodSpinner.setLongValue(
                downloadsDescriptor != null? downloadsDescriptor.getResetPeriod() / (24 * 60 * 60 * 1000) : 1);
        transfersBox.setSelected(transfersDescriptor != null);
        transfersSpinner.setLongValue(
            transfersDescriptor != null? transfersDescriptor.getValue() / megabyte : 1000);
        transfersPeriodSpinner.setLongValue(
                transfersDescriptor != null? transfersDescriptor.getResetPeriod() / (24 * 60 * 60 * 1000) : 1);

        accountAuthBox.setSelected(accountAuthorizationDescriptor != null);
        accountAuthAttemptsSpinner.setIntValue(
            accountAuthorizationDescriptor != null? accountAuthorizationDescriptor.getMaxAttempts() : 3);
        // Milliseconds back to whole minutes: 180,000 ms shows as 3.
        accountAuthTimeoutSpinner.setLongValue(
            accountAuthorizationDescriptor != null?
                accountAuthorizationDescriptor.getMaxTimeout() / (60 * 1000) : 3);
        accountAuthRestoreSpinner.setLongValue(
            accountAuthorizationDescriptor != null?
                accountAuthorizationDescriptor.getRestoringTimeout() / (60 * 1000) : 0);

        ipAuthBox.setSelected(ipAuthorizationDescriptor != null);
        ipAuthAttemptsSpinner.setIntValue(
            ipAuthorizationDescriptor != null? ipAuthorizationDescriptor.getMaxAttempts() : 3);
        ipAuthTimeoutSpinner.setLongValue(
            ipAuthorizationDescriptor != null?
                ipAuthorizationDescriptor.getMaxTimeout() / (60 * 1000) : 3);
        ipAuthRestoreSpinner.setLongValue(
            ipAuthorizationDescriptor != null?
                ipAuthorizationDescriptor.getRestoringTimeout() / (60 * 1000) : 0);
        // When AbstractEvent.flag is set, checkCount becomes its value on entry plus one;
        // otherwise it is left unchanged.
        if (AbstractEvent.flag) {
            count++;
            checkCount = count;
        }
    }

    /**
     * Builds a new popup on each call from the shared actions, so its items follow their text and
     * enabled state.
     */
    public void showMenu(Component invoker, int x, int y) {
        JPopupMenu popupMenu = new JPopupMenu();
        JMenuItem menuItem = new JMenuItem(firstAction);
        // Items keep the menu's font, with only the style set to plain.
        menuItem.setFont(menuItem.getFont().deriveFont(Font.PLAIN));
        popupMenu.add(menuItem);
        menuItem = new JMenuItem(secondAction);
        menuItem.setFont(menuItem.getFont().deriveFont(Font.PLAIN));
        popupMenu.add(menuItem);
        // x and y are relative to invoker, as JPopupMenu.show expects.
        popupMenu.show(invoker, x, y);
    }

    /**
     * Same text as toString, which also titles the tab.
     */
    public String getText() {
        return this.toString();
    }

    public Icon getIcon() {
        return icon;
    }

    @Override
    public String toString() {
        // Also used as the tab title and as the text returned by getText.
        return strings2[3];
    }

    /**
     * Both size labels share one text (strings2[11]) and both timeout labels another
     * (strings2[12]). The checkboxes carry their own text, since they have no separate label.
     */
    private void initLabels() {
        concurrentConnectionsBox.setText(new StringResource(context, concurrentConnectionsLabelText).toString());
        ipConnectionsBox.setText(new StringResource(context, ipConnectionsLabelText).toString());
        sessionDownloadsBox.setText(new StringResource(context, sessionDownloadsLabelText).toString());
        sessionUploadsBox.setText(new StringResource(context, sessionUploadsLabelText).toString());
        fileDownloadSizeBox.setText(new StringResource(context, fileDownloadSizeLabelText).toString());
        fileDownloadSizeLabel.setText(new StringResource(context, strings2[11]).toString());
        fileUploadSizeBox.setText(new StringResource(context, fileUploadSizeLabelText).toString());
        fileUploadSizeLabel.setText(new StringResource(context, strings2[11]).toString());
        uploadsBox.setText(new StringResource(context, uploadsLabelText).toString());
        uploadsLabel.setText(new StringResource(context, countLabelText).toString());
        uploadsPeriodLabel.setText(new StringResource(context, periodLabelText).toString());
        downloadsBox.setText(new StringResource(context, downloadsLabelText).toString());
        downloadsLabel.setText(new StringResource(context, countLabelText).toString());
        downloadsPeriodLabel.setText(new StringResource(context, periodLabelText).toString());
        transfersBox.setText(new StringResource(context, transfersLabelText).toString());
        transfersLabel.setText(new StringResource(context, countLabelText).toString());
        transfersPeriodLabel.setText(new StringResource(context, periodLabelText).toString());
        accountAuthBox.setText(new StringResource(context, accountAuthLabelText).toString());
        accountAuthAttemptsLabel.setText(new StringResource(context, attemptsLabelText).toString());
        accountAuthTimeoutLabel.setText(new StringResource(context, strings2[12]).toString());
        accountAuthRestoreLabel.setText(new StringResource(context, restoreLabelText).toString());
        ipAuthBox.setText(new StringResource(context, ipAuthLabelText).toString());
        ipAuthAttemptsLabel.setText(new StringResource(context, attemptsLabelText).toString());
        ipAuthTimeoutLabel.setText(new StringResource(context, strings2[12]).toString());
        ipAuthRestoreLabel.setText(new StringResource(context, restoreLabelText).toString());
    }

    /**
     * Adds components in row order, each group starting with its checkbox and followed by its
     * spinners and unit labels. The last component of every group, and some spinners, get a
     * constraint string from strings2.
     */
    private JPanel createContentPanel() {
        JPanel contentPanel = new JPanel(new MigLayout(strings2[1], strings2[6] , strings2[5]));
        contentPanel.add(concurrentConnectionsBox);
        contentPanel.add(concurrentConnectionsSpinner, strings2[9]);
        contentPanel.add(ipConnectionsBox);
        contentPanel.add(ipConnectionsSpinner, strings2[9]);
        contentPanel.add(sessionDownloadsBox);
        contentPanel.add(sessionDownloadsSpinner, strings2[9]);
        contentPanel.add(sessionUploadsBox);
        contentPanel.add(sessionUploadsSpinner, strings2[9]);
        contentPanel.add(fileDownloadSizeBox);
        contentPanel.add(fileDownloadSizeSpinner);
        contentPanel.add(fileDownloadSizeLabel, strings2[9]);
        contentPanel.add(fileUploadSizeBox);
        contentPanel.add(fileUploadSizeSpinner);
        contentPanel.add(fileUploadSizeLabel, strings2[9]);
        contentPanel.add(uploadsBox);
        contentPanel.add(uploadsSpinner, strings2[10]);
        contentPanel.add(uploadsLabel);
        contentPanel.add(uploadsPeriodSpinner);
        contentPanel.add(uploadsPeriodLabel, strings2[9]);
        contentPanel.add(downloadsBox);
        contentPanel.add(downloadsSpinner, strings2[10]);
        contentPanel.add(downloadsLabel);
        contentPanel.add(downloadsPeriodSpinner);
        contentPanel.add(downloadsPeriodLabel, strings2[9]);
        contentPanel.add(transfersBox);
        contentPanel.add(transfersSpinner, strings2[10]);
        contentPanel.add(transfersLabel);
        contentPanel.add(transfersPeriodSpinner);
        contentPanel.add(transfersPeriodLabel, strings2[9]);
        contentPanel.add(accountAuthBox);
        contentPanel.add(accountAuthAttemptsSpinner, strings2[7]);
        contentPanel.add(accountAuthAttemptsLabel);
        contentPanel.add(accountAuthTimeoutSpinner);
        contentPanel.add(accountAuthTimeoutLabel);
        contentPanel.add(accountAuthRestoreSpinner);
        contentPanel.add(accountAuthRestoreLabel, strings2[9]);
        contentPanel.add(ipAuthBox);
        contentPanel.add(ipAuthAttemptsSpinner, strings2[7]);
        contentPanel.add(ipAuthAttemptsLabel);
        contentPanel.add(ipAuthTimeoutSpinner);
        contentPanel.add(ipAuthTimeoutLabel);
        contentPanel.add(ipAuthRestoreSpinner);
        contentPanel.add(ipAuthRestoreLabel, strings2[9]);
        contentPanel.setBorder(UITools.createRecommendedBorder());

        // The content rows sit in a scroll pane inside a zero-gap BorderLayout panel, which in
        // turn sits in the main panel together with the button row from createButtonPanel.
        JPanel dataPanel = new JPanel(new BorderLayout(0, 0));
        dataPanel.add(new JScrollPane(contentPanel), strings2[4]);
        dataPanel.setBorder(UITools.createDataBorder());

        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(dataPanel, strings2[4]);
        mainPanel.add(createButtonPanel(), strings2[8]);
        return mainPanel;
    }

    /**
     * Two buttons for the shared actions, sized to the same width by UITools.makeSameWidth, in
     * their own MigLayout panel.
     */
    private JPanel createButtonPanel() {
        JPanel buttonsPanel = new JPanel(new MigLayout(strings2[1], strings2[0], ""));
        JButton firstButton = new JButton(firstAction);
        JButton secondButton = new JButton(secondAction);
        UITools.makeSameWidth(firstButton, secondButton);
        buttonsPanel.add(firstButton, strings2[2]);
        buttonsPanel.add(secondButton);
        buttonsPanel.setBorder(UITools.createRecommendedBorder());
        return buttonsPanel;
    }
    
    /**
     * toCharArray copies the text into a new array, so the XOR steps here and in xorDecode never
     * change the String itself. A one-character text is XORed once here before xorDecode applies
     * its own key.
     */
    private static char[] toXorChars(final String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ '&');
        }
        return chars;
    }

    // Unmasks a string literal with a repeating five-character XOR key.
    private static String xorDecode(final char[] chars) {
        int idx = 0;
        int key = 0;
        char[] chars2 = chars;
        for (int length = chars2.length; idx < length; ++idx) {
            // The key char is chosen by position modulo 5 and applied in place to each char.
            // Applying the same key again restores the input, since XOR is its own inverse.
            switch (idx % 5) {
                case 0: {
                    key = '2';
                    break;
                }
                case 1: {
                    key = '\'';
                    break;
                }
                case 2: {
                    key = ']';
                    break;
                }
                case 3: {
                    key = 'w';
                    break;
                }
                default: {
                    key = '&';
                    break;
                }
            }
            chars2[idx] = (char) (chars2[idx] ^ key);
        }
        // intern returns the shared instance for equal strings.
        return new String(chars2).intern();
    }

    /**
     * Public and static, and starts at 0. The constructor and refreshControls read it, and within
     * this class only refreshControls writes it.
     */
    public static int checkCount;
    /**
     * Texts for the tab title, layout constraints and shared labels. They are built when the class
     * is initialized, before the static block that loads the icon, and the indexes used elsewhere
     * fix each entry's role.
     */
    private static final String[] strings2 = new String[]{xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

    static {
        // Loads the icon from a resource looked up through SecurityPanel.class, with an empty
        // description.
        icon = new ImageIcon(SecurityPanel.class.getResource(xorDecode(toXorChars(""))), "");
    }
}
