package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import com.elrorio.inet.mft.LogSearch;
import com.elrorio.util.CancellationException;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.windows.ConfirmationDialog;
import com.elrorio.util.gui.windows.MessageDialog;

import java.awt.Component;

/**
 * The messages of the log search tab: an invalid search, and the confirmation before a search is deleted.
 */
public class LogDialogs2 {
    private final Component parent;
    private final Resources resources = new Resources(LogDialogs2.class.getName());

    public LogDialogs2(Component parent) {
        this.parent = parent;
    }

    /**
     * The controller is reset once the error box has been shown.
     */
    public void showInfo(LogSearchController controller) {
        MessageDialog.showError(parent, resources.getString("invalid.title"), resources.getString("invalid.message"));
        controller.reset();
    }

    /**
     * A refused question surfaces as CancellationException. Only a confirmed question reaches
     * search; otherwise the controller is closed.
     */
    public void confirmSearch(LogSearchController controller, LogSearch search) {
        try {
            ConfirmationDialog.confirmYesNoQuestion(parent, resources.getString("delete.title"),
                    resources.getString("delete.question", search.getName()));
            controller.search(search);
        } catch (CancellationException cancelled) {
            controller.close();
        }
    }
}
