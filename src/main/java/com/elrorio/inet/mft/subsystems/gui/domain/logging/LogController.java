/*
 * Presenter that stores log text in a LogBuffer capped at LogSettingsPanel.maxLines and shows the
 * last lines in the panel. On append it uses the spinner's count, and on a change it uses the
 * reported count. start must run before the spinner changes, because it installs this presenter.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import com.elrorio.util.Assert;

public class LogController implements ValueListener {

    private final LogSettingsPanel view;
    private final LogBuffer buffer;

    public LogController(LogSettingsPanel view) {
        Assert.notNull(view);
        this.view = view;
        buffer = new LogBuffer(com.elrorio.inet.mft.subsystems.gui.domain.logging.LogSettingsPanel.maxLines);
    }

    public void start() {
        view.setPresenter(this);
    }

    public void appendLine(String line) {
        // Text is stored as given and no delimiter is added, so line counting relies on the
        // delimiters already in the text.
        buffer.append(line);
        String text = buffer.lastLines(view.getLineCount());
        view.setText(text);
    }

    public void onValue(int lineCount) {
        String text = buffer.lastLines(lineCount);
        view.setText(text);
    }

    private static final String marker = "";

}
