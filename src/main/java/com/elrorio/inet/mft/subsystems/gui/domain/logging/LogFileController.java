/*
 * Uses a LogDialog to save a block of text to a file the user picks. open stores the text, clears
 * the path and shows the modal dialog with this controller as its listener. Browse asks the
 * LogDialogs messenger for a file chooser, and the chosen path is written back into the dialog. On
 * OK, an empty path brings up an info message; otherwise the text is encoded with a fixed charset,
 * written, and the dialog closes. Cancel closes the dialog and drops the stored text.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.awt.Component;
import java.io.File;

public class LogFileController implements SearchListener2, FileChooserCallback {

    //Static

    public static LogFileController create(Component owner) {
        LogDialog dialog = new LogDialog(owner);
        return new LogFileController(dialog, new LogDialogs(dialog.getDialog()));
    }

    //Attributes

    private final LogDialog dialog;

    private final LogDialogs messenger;

    /**
     * The text to save, set by open and set to null on cancel; writeContent needs it to be
     * non-null, so a save must follow an open.
     */
    private String content;

    //Constants

    private static final String charsetName = decode(toChars(""));

    //Constructor

    public LogFileController(LogDialog dialog, LogDialogs messenger) {
        Assert.notNull(dialog);
        this.dialog = dialog;
        Assert.notNull(messenger);
        this.messenger = messenger;
    }

    //Properties

    public void open(String content) {
        Assert.notNull(content);
        this.content = content;
        dialog.clearPath();
        dialog.show(this);
    }

    //SearchListener implementation

    public void onCreated(LogDialog dialog) {
        messenger.chooseFile(this);
    }

    public void onUpdated(LogDialog dialog) {
        try {
            validatePath();
            writeContent();
            // The dialog closes only after a successful write; if validation or writing throws, it
            // stays open so the user can try again.
            this.dialog.close();
        } catch (LogSearchStateException stateError) {
            // An empty path is reported as information rather than as an error.
            messenger.showInfo(this);
        } catch (Exception error) {
            messenger.showError(this, error);
        }
    }

    public void onRemoved(LogDialog dialog) {
        this.dialog.close();
        content = null;
    }

    //FileChooserCallback implementation

    public void onFileSelected(String path) {
        dialog.setPath(path);
    }

    /**
     * The chooser's cancel and done callbacks need no action, because the path field keeps
     * whatever it already held.
     */
    public void onCancel() {
    }

    public void onDone() {
    }

    //Private

    private void validatePath() throws LogSearchStateException {
        // Only a zero-length path is rejected; a path of only spaces passes this check.
        if (dialog.getPath().length() == 0) {
            throw new LogSearchStateException(null);
        }
    }

    private void writeContent() throws Exception {
        // getBytes throws UnsupportedEncodingException for an unknown charset name; the general
        // handler in onUpdated catches it and shows it as an error.
        IOTools.writeFile(content.getBytes(charsetName), new File(dialog.getPath()));
    }

    // XOR-decodes an embedded string
    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            // Changes only a one-character literal, XORing it with 0xe before decode applies its
            // key.
            chars[0] ^= 0xe;
        }
        return chars;
    }

    /**
     * XORs each character in place with one of five keys picked by index % 5, so index 5 uses the
     * same key as index 0. The result is interned.
     */
    private static String decode(char[] chars) {
        int length = chars.length;
        char[] buffer = chars;
        for (int index = 0; (length = length) > index; index++) {
            char[] target = buffer;
            int position = index;
            char value = target[position];
            int key;
            switch (index % 5) {
                case 0:
                    key = 78;
                    break;
                case 1:
                    key = 1;
                    break;
                case 2:
                    key = 17;
                    break;
                case 3:
                    key = 43;
                    break;
                default:
                    key = 14;
                    break;
            }
            target[position] = (char) (value ^ key);
        }
        return new String(buffer).intern();
    }
}
