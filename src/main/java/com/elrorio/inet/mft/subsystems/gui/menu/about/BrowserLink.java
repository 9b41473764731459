package com.elrorio.inet.mft.subsystems.gui.menu.about;

import com.elrorio.inet.mft.subsystems.gui.MenuEntry;
import com.elrorio.inet.mft.subsystems.gui.SelectionListener;
import com.elrorio.util.Assert;
import com.elrorio.util.browser.Browser;

import java.net.URL;

public class BrowserLink
        implements SelectionListener, AboutDialogListener {

    private final AboutDialog dialog;
    private final String versionText;
    private final URL url;
    private final Browser browser;


    public BrowserLink(AboutDialog dialog, String versionText, URL url, Browser browser) {
        Assert.notNull(dialog);
        this.dialog = dialog;

        Assert.notNull(versionText);
        this.versionText = versionText;

        Assert.notNull(url);
        this.url = url;

        Assert.notNull(browser);
        this.browser = browser;
    }


    /**
     * The labels are updated before show because show blocks while the modal dialog is open.
     */
    public void handle(MenuEntry menuEntry) {
        updateDialog();
        dialog.show(this);
    }


    public void onLinkClicked() {
        // Any exception from the browser is swallowed, so a failed launch leaves the dialog open
        // with no error shown.
        try {
            browser.display(url);
        } catch (Exception e) {
            // browser failures are ignored
        }
    }


    public void onClose() {
        // Disposing the dialog ends the modal loop and lets dialog.show in handle return.
        dialog.close();
    }


    private void updateDialog() {
        dialog.setVersion(versionText);
        dialog.setCopyright(url.toString());
    }
}
