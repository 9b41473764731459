/*
 * Tabbed panel with a single scrolling tab whose title is looked up from a resource key. Callers
 * add ContentLabels through addLabel and then call finish on the inner panel. toString looks up
 * the title again on every call.
 */
package com.elrorio.inet.mft.management.client.gui.common;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.ContentLabel;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public abstract class ResourceTabPanel extends TabbedContextPanel {
    protected final String titleKey;
    protected final StandardPanel standardPanel;

    protected ResourceTabPanel(EventContext context, String titleKey) {
        super(context);

        this.titleKey = titleKey;

        standardPanel = new StandardPanel();
        standardPanel.setBorder(UITools.createRecommendedBorder());

        // This runs in the constructor, so toString depends on titleKey having been assigned just
        // above; the tab title is resolved once here and is not refreshed later.
        tabs.addTab(toString(), createScrollWrapper());
    }

    /**
     * Labels go to the inner panel that the scroll pane wraps, not to this panel itself.
     */
    public void addLabel(String resourceKey, String defaultValue) {
        standardPanel.addLabel(new ContentLabel(resourceKey, defaultValue));
    }

    public void finish() {
        standardPanel.finish();
    }

    @Override
    public String toString() {
        return new StringResource(context, titleKey).toString();
    }

    private JComponent createScrollWrapper() {
        JPanel scrollPanel = new JPanel(new BorderLayout());
        scrollPanel.add(new JScrollPane(standardPanel));
        scrollPanel.setBorder(UITools.createRecommendedBorder());

        return scrollPanel;
    }
}
