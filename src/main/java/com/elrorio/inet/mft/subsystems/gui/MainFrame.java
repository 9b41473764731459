package com.elrorio.inet.mft.subsystems.gui;

import com.elrorio.inet.mft.DomainStatistics;
import com.elrorio.inet.mft.ServerParameters;
import com.elrorio.inet.mft.ServerStatistics;
import com.elrorio.inet.mft.management.client.common.DomainRegistry;
import com.elrorio.inet.mft.management.client.common.ManagerView;
import com.elrorio.inet.mft.management.client.gui.DomainView;
import com.elrorio.inet.mft.management.client.gui.ManagerNavigationPane;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.EventContext;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * The management client's main window: the file and help menus, and the navigation pane with the
 * server's summary and one view per domain, shown once a connection has loaded them.
 */
public class MainFrame implements DomainRegistry {

    /**
     * The empty card is added first, so a new frame shows it until showMainView is called.
     */
    private static final String EMPTY_CARD = "empty";
    private static final String MAIN_CARD = "main";

    private final EventContext context;
    private final Resources resources = new Resources(MainFrame.class.getName());
    private final JFrame frame = new JFrame();
    private final JMenu fileMenu = new JMenu();
    private final JMenu helpMenu = new JMenu();
    private final CardLayout cards = new CardLayout();
    private final JPanel content = new JPanel(cards);
    private final ManagerNavigationPane navigationPane = new ManagerNavigationPane();
    /**
     * Keyed by view name and kept in insertion order, so getViews lists domains in the order they
     * were added.
     */
    private final Map<String, ManagerView> views = new LinkedHashMap<String, ManagerView>();
    private final List<MenuEntry> menuEntries = new ArrayList<MenuEntry>();

    public MainFrame(EventContext context) {
        Assert.notNull(context);
        this.context = context;

        frame.setTitle(resources.getString("title"));
        fileMenu.setText(resources.getString("file"));
        helpMenu.setText(resources.getString("help"));

        JMenuBar menuBar = new JMenuBar();
        menuBar.add(fileMenu);
        menuBar.add(helpMenu);
        frame.setJMenuBar(menuBar);

        content.add(new JPanel(), EMPTY_CARD);
        content.add(navigationPane, MAIN_CARD);
        frame.setContentPane(content);

        // Closing the window does nothing by itself; MainFrameController routes it to the exit
        // confirmation.
        frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        frame.setMinimumSize(new Dimension(800, 600));
    }

    public JFrame getFrame() {
        return frame;
    }

    public void addMenuItem(MenuEntry entry) {
        Assert.notNull(entry);
        menuEntries.add(entry);
        fileMenu.add(entry.getMenuItem());
    }

    public void addSeparator() {
        fileMenu.addSeparator();
    }

    public void addHelpMenuItem(MenuEntry entry) {
        Assert.notNull(entry);
        menuEntries.add(entry);
        helpMenu.add(entry.getMenuItem());
    }

    /**
     * The license is shown only when present; the interface list is always passed on.
     */
    public void setServerParameters(ServerParameters parameters) {
        Assert.notNull(parameters);
        if (parameters.getLicense() != null) {
            navigationPane.showLicense(parameters.getLicense());
        }
        navigationPane.showNetworkInterfaces(parameters.getInterfaces());
    }

    /**
     * Only domains already added through addDomain receive their statistics; names without a view
     * are skipped, and a null list updates just the summary.
     */
    public void setServerStatistics(ServerStatistics statistics) {
        Assert.notNull(statistics);
        navigationPane.showStatistics(statistics);
        if (statistics.getDomainStatistics() != null) {
            for (DomainStatistics domainStatistics : statistics.getDomainStatistics()) {
                ManagerView view = views.get(domainStatistics.getDomainName());
                if (view != null) {
                    view.setStatistics(domainStatistics);
                }
            }
        }
    }

    public void addDomain(DomainDescriptor descriptor) {
        Assert.notNull(descriptor);
        ManagerView view = new DomainView(context, descriptor);
        views.put(view.getName(), view);
        navigationPane.addView(view);
    }

    public boolean containsDomain(String name) {
        return views.containsKey(name);
    }

    public Collection<ManagerView> getViews() {
        // Returns a read-only copy, so later addDomain or reset calls do not change what the
        // caller holds.
        return Collections.unmodifiableCollection(new ArrayList<ManagerView>(views.values()));
    }

    public void showMainView() {
        cards.show(content, MAIN_CARD);
    }

    /**
     * Only the two menus are switched; each entry keeps its own enabled state.
     */
    public void disableMenus() {
        fileMenu.setEnabled(false);
        helpMenu.setEnabled(false);
    }

    public void enableMenus() {
        fileMenu.setEnabled(true);
        helpMenu.setEnabled(true);
    }

    /** Drops the domains' views and shows the empty window of a client that is not connected. */
    public void reset() {
        // Each view leaves the pane and is destroyed before the map is cleared; clearing first
        // would leave them in the pane.
        for (ManagerView view : views.values()) {
            navigationPane.removeView(view);
            view.destroy();
        }
        views.clear();
        cards.show(content, EMPTY_CARD);
    }

    public void refresh() {
        navigationPane.refresh();
        frame.validate();
        frame.repaint();
    }
}
