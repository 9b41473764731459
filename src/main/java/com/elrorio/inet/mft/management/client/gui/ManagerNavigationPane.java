/*
 * Tree navigation for the management client, rooted at a summary tab that holds the statistics,
 * license and network panels. Each ManagerView adds its own subtree below that root, and
 * removeView takes it out again. The show methods fill the summary panels, and refresh clears
 * them. The static suppressEvents flag is shared by all instances and is also read by
 * ManagerGuiListener.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.ServerLicense;
import com.elrorio.inet.mft.ServerStatistics;
import com.elrorio.inet.mft.management.client.common.ManagerView;
import com.elrorio.inet.mft.subsystems.gui.DefaultTabbedItem;
import com.elrorio.inet.mft.subsystems.gui.NetworkInterfacePanel;
import com.elrorio.inet.mft.subsystems.gui.ServerLicensePanel;
import com.elrorio.inet.mft.subsystems.gui.ServerStatisticsPanel;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.containers.TreeNavigationPane;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.net.NetworkInterfaceInfo;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class ManagerNavigationPane extends TreeNavigationPane {

    private final ServerStatisticsPanel statisticsPanel = new ServerStatisticsPanel();
    private final ServerLicensePanel licensePanel = new ServerLicensePanel();
    private final NetworkInterfacePanel networkPanel = new NetworkInterfacePanel();

    private final DefaultTabbedItem summaryPanel = new DefaultTabbedItem(statisticsPanel, licensePanel, networkPanel);
    public static boolean suppressEvents = false;

    /**
     * The base class is given a placeholder JPanel as its root; it is removed from the container
     * and replaced in both tree and container by the summary panel, registered under the summary's
     * name.
     */
    public ManagerNavigationPane() {
        super(new JPanel());
        JPanel rootPanel = (JPanel) getRoot();
        container.remove(rootPanel);
        tree.setRoot(summaryPanel.asJComponent());
        container.add(summaryPanel.asJComponent(), summaryPanel.getName());
        setBorder(UITools.createRecommendedBorder());
    }

    /**
     * B is attached under the summary root and serves as parent for every other panel of the view.
     */
    public void addView(ManagerView managerView) {
        boolean b = suppressEvents;
        JComponent panel = managerView.getPanelB();
        addNode(summaryPanel.asJComponent(), panel);
        addNode(panel, managerView.getPanelC());
        addNode(panel, managerView.getPanelD());
        addNode(panel, managerView.getPanelE());
        addNode(panel, managerView.getPanelF());
        addNode(panel, managerView.getPanelG());
        addNode(panel, managerView.getPanelH());
        addNode(panel, managerView.getPanelI());
        addNode(panel, managerView.getPanelJ());
        addNode(panel, managerView.getPanelK());
        addNode(panel, managerView.getPanelL());
        addNode(panel, managerView.getPanelM());
        addNode(panel, managerView.getPanelN());
        addNode(panel, managerView.getPanelO());
        addNode(panel, managerView.getPanelP());
        addNode(panel, managerView.getPanelQ());
        addNode(panel, managerView.getPanelR());
        addNode(panel, managerView.getPanelS());
        addNode(panel, managerView.getPanelT());
        addNode(panel, managerView.getPanelU());
        addNode(panel, managerView.getPanelV());
        addNode(panel, managerView.getPanelW());
        addNode(panel, managerView.getPanelX());
        if(b){if (AbstractEvent.flipped){AbstractEvent.flipped = false;}else{AbstractEvent.flipped = true;}}
    }

    /**
     * B is removed last, after all panels that were added under it.
     */
    public void removeView(ManagerView managerView) {
        boolean b = suppressEvents;
        removeNode(managerView.getPanelX());
        removeNode(managerView.getPanelW());
        removeNode(managerView.getPanelV());
        removeNode(managerView.getPanelU());
        removeNode(managerView.getPanelT());
        removeNode(managerView.getPanelS());
        removeNode(managerView.getPanelR());
        removeNode(managerView.getPanelQ());
        removeNode(managerView.getPanelP());
        removeNode(managerView.getPanelO());
        removeNode(managerView.getPanelL());
        removeNode(managerView.getPanelM());
        removeNode(managerView.getPanelN());
        removeNode(managerView.getPanelI());
        removeNode(managerView.getPanelJ());
        removeNode(managerView.getPanelK());
        removeNode(managerView.getPanelH());
        removeNode(managerView.getPanelG());
        removeNode(managerView.getPanelF());
        removeNode(managerView.getPanelE());
        removeNode(managerView.getPanelD());
        removeNode(managerView.getPanelC());
        removeNode(managerView.getPanelB());
        if(AbstractEvent.flipped){suppressEvents = !b;}
    }

    public void showStatistics(ServerStatistics aStatistics) {
        statisticsPanel.setStatistics(aStatistics);
    }

    /**
     * Copies the four license fields one by one; aLicense must not be null.
     */
    public void showLicense(ServerLicense aLicense) {
        licensePanel.setOwner(aLicense.getOwner());
        licensePanel.setType(aLicense.getType());
        licensePanel.setHost(aLicense.getHost());
        licensePanel.setExpirationDate(aLicense.getExpirationDate());
    }

    public void showNetworkInterfaces(NetworkInterfaceInfo[] aInterfaces) {
        networkPanel.setInterfaces(aInterfaces);
    }

    /**
     * Clears only the three summary panels; view subtrees added with addView stay in the tree.
     */
    public void refresh() {
        statisticsPanel.clear();
        licensePanel.clear();
        networkPanel.clear();
    }
}
