package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import com.elrorio.inet.mft.subsystems.gui.TabProvider;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.containers.CardPanel;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The domain's log service settings: a choice of the log services, the selected service's card, and the buttons
 * that apply or reset the selected service's settings.
 */
public class LogPanel extends JPanel implements TabProvider {
    /**
     * Read by LogDialogs.chooseFile. Setting it makes an approved file selection also report
     * onCancel.
     */
    public static boolean abortFlag;
    public static boolean stateFlag;

    private final Resources resources = new Resources(LogPanel.class.getName());
    private final JComboBox viewBox = new JComboBox();
    private final CardPanel cardPanel = new CardPanel();

    /**
     * Each view becomes a choice and a card stored under its title. Cards are shown by title, so
     * two views with the same title share one card name.
     */
    public LogPanel(LogSearchView... views) {
        super(new BorderLayout(0, 12));
        for (LogSearchView view : views) {
            viewBox.addItem(view);
            cardPanel.add(view.getComponent(), view.getTitle());
        }
        viewBox.setEditable(false);
        viewBox.setRenderer(new DescriptorRenderer(this));
        viewBox.addItemListener(new ItemChangeListener(this));

        JButton applyButton = new JButton(resources.getString("apply"));
        applyButton.addActionListener(new ClearActionListener(this));
        JButton resetButton = new JButton(resources.getString("reset"));
        resetButton.addActionListener(new CancelActionListener(this));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(applyButton);
        buttons.add(resetButton);

        add(viewBox, BorderLayout.NORTH);
        add(cardPanel.asJComponent(), BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
        setBorder(UITools.createDataBorder());
        // JComboBox selects the first item added, so the first view's card shows at start. With no
        // views nothing is selected and no card is shown.
        showSelectedCard();
    }

    public String getTitle() {
        return resources.getString("title");
    }

    public JComponent build() {
        return this;
    }

    /**
     * Shows the card of the given view and selects it in the choice of log services.
     */
    public void selectTab(LogSearchView view) {
        // setSelectedItem ignores a view that is not in the list, so the card already showing
        // remains.
        viewBox.setSelectedItem(view);
        showSelectedCard();
    }

    /**
     * Applies the settings of the selected log service.
     */
    public void applySelected() {
        LogSearchView view = getSelected();
        if (view != null) {
            view.apply();
        }
    }

    /**
     * Reloads the settings of the selected log service.
     */
    public void resetSelected() {
        LogSearchView view = getSelected();
        if (view != null) {
            view.refresh();
        }
    }

    void showSelectedCard() {
        LogSearchView view = getSelected();
        if (view != null) {
            cardPanel.show(view.getTitle());
        }
    }

    /**
     * This is null when the panel was built with no views.
     */
    private LogSearchView getSelected() {
        return (LogSearchView) viewBox.getSelectedItem();
    }
}
