/*
 * Shows the drop-zone screen's error and confirmation dialogs through JOptionPane, parented on the
 * given component, and reports each outcome to a DropZoneMessageListener. Titles and messages are
 * looked up in a Resources bundle; both the bundle name and the message keys come from the static
 * encodedStrings table, which is built once at class load through xorChars and decodeStrings. Each
 * method blocks in its modal dialog and calls the listener only afterwards, so callbacks run after
 * the user has dismissed the dialog.
 */
package com.elrorio.inet.mft.subsystems.dropzone;

import com.elrorio.util.Resources;

import java.awt.Component;

import javax.swing.JOptionPane;

public class DropZoneMessenger {

    /**
     * Parent of every dialog this class shows.
     */
    private final Component component;
    private final Resources resources;

    /**
     * Entry 8 names the resource bundle, entry 2 is the title key shared by all error dialogs, and
     * the other entries are message or title keys; keys 0, 3, 7 and 10 are formatted with a string
     * argument.
     */
    private static final String[] encodedStrings = {
            decodeStrings(xorChars("")),
            decodeStrings(xorChars("")),
            decodeStrings(xorChars("")),
            decodeStrings(xorChars("")),
            decodeStrings(xorChars("")),
            decodeStrings(xorChars("")),
            decodeStrings(xorChars("")),
            decodeStrings(xorChars("")),
            decodeStrings(xorChars("")),
            decodeStrings(xorChars("")),
            decodeStrings(xorChars(""))
    };

    public DropZoneMessenger( final Component component ){
        this.component = component;
        // The bundle is chosen once here, so every lookup goes through the same Resources
        // instance.
        this.resources = new Resources( encodedStrings[ 8 ] );
    }

    /**
     * Error dialog for a domain without accounts; the listener hears onNoAccounts after the user
     * closes it.
     */
    public void showFirstMessage( final DropZoneMessageListener dropZoneMessageListener ) {
        JOptionPane.showMessageDialog( this.component,
                this.resources.getString( encodedStrings[ 6 ] ),
                this.resources.getString( encodedStrings[ 2 ] ),
                JOptionPane.ERROR_MESSAGE );
        dropZoneMessageListener.onNoAccounts( this );
    }

    /**
     * The controller calls this for an empty zone name; it reports through onNoThemes.
     */
    public void showSecondMessage( final DropZoneMessageListener dropZoneMessageListener ) {
        JOptionPane.showMessageDialog( this.component,
                this.resources.getString( encodedStrings[ 4 ] ),
                this.resources.getString( encodedStrings[ 2 ] ),
                JOptionPane.ERROR_MESSAGE );
        dropZoneMessageListener.onNoThemes( this );
    }

    /**
     * Message key 3 is formatted with s, the rejected zone name; the dialog reports through
     * onInvalidDirectory.
     */
    public void showNamedMessage( final DropZoneMessageListener dropZoneMessageListener, final String s ) {
        JOptionPane.showMessageDialog( this.component,
                this.resources.getString( encodedStrings[ 3 ], s ),
                this.resources.getString( encodedStrings[ 2 ] ),
                JOptionPane.ERROR_MESSAGE );
        dropZoneMessageListener.onInvalidDirectory( this );
    }

    /**
     * The controller calls this for a rejected directory; it reports through onNoLicense.
     */
    public void showThirdMessage( final DropZoneMessageListener dropZoneMessageListener ) {
        JOptionPane.showMessageDialog( this.component,
                this.resources.getString( encodedStrings[ 5 ] ),
                this.resources.getString( encodedStrings[ 2 ] ),
                JOptionPane.ERROR_MESSAGE );
        dropZoneMessageListener.onNoLicense( this );
    }

    /**
     * On Yes, onDeleteConfirmed receives the same zone name s. Any other answer, including closing
     * the window, which returns CLOSED_OPTION, reaches onDeleteCancelled.
     */
    public void confirmAndAccept( final DropZoneMessageListener dropZoneMessageListener, final String s ) {
        if ( JOptionPane.showConfirmDialog( this.component,
                this.resources.getString( encodedStrings[ 10 ], s ),
                this.resources.getString( encodedStrings[ 9 ] ),
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE ) == JOptionPane.YES_OPTION ) {
            dropZoneMessageListener.onDeleteConfirmed( this, s );
            if ( DropZoneListPanel.counter == 0 ) {
                return;
            }
        }
        dropZoneMessageListener.onDeleteCancelled( this );
    }

    /**
     * Same flow as confirmAndAccept but with message key 0 and title key 1; Yes leads to
     * onCopyConfirmed with s, and any other answer leads to onCopyCancelled.
     */
    public void confirmAndBuild( final DropZoneMessageListener dropZoneMessageListener, final String s ) {
        if ( JOptionPane.showConfirmDialog( this.component,
                this.resources.getString( encodedStrings[ 0 ], s ),
                this.resources.getString( encodedStrings[ 1 ] ),
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE ) == JOptionPane.YES_OPTION ) {
            dropZoneMessageListener.onCopyConfirmed( this, s );
            if ( DropZoneListPanel.counter == 0 ) {
                return;
            }
        }
        dropZoneMessageListener.onCopyCancelled( this );
    }

    /**
     * Message key 7 is formatted with s; the controller passes the server license type here. The
     * dialog reports through onDuplicateZone.
     */
    public void showDuplicateMessage( final DropZoneMessageListener dropZoneMessageListener, final String s ){
        JOptionPane.showMessageDialog(
                this.component,
                this.resources.getString( encodedStrings[ 7 ], s ),
                this.resources.getString( encodedStrings[ 2 ] ),
                JOptionPane.ERROR_MESSAGE );
        dropZoneMessageListener.onDuplicateZone( this );
    }

    /**
     * Changes only a one-character input, by XOR with a fixed character; any other input comes
     * back as its char array unchanged.
     */
    private static char[] xorChars( final String s ) {
        final char[] chars = s.toCharArray();
        if ( chars.length == 1 ) {
            chars[ 0 ] ^= 'X';
        }
        return chars;
    }

    /**
     * Rewrites the given array in place and returns an interned String built from it.
     */
    private static String decodeStrings( final char[] array ) {
        for ( int length = array.length, i = 0; length > i; ++i ) {
            final char[] array2 = array;
            final int n = i;
            // XOR each character with a five-value rotating key
            final int key;
            switch ( i % 5 ) {
                case 0:
                    key = 56;
                    break;
                case 1:
                    key = 68;
                    break;
                case 2:
                    key = 93;
                    break;
                case 3:
                    key = 86;
                    break;
                default:
                    key = 88;
                    break;
            }
            array2[ n ] ^= (char) key;
        }
        return new String( array ).intern();
    }

}
