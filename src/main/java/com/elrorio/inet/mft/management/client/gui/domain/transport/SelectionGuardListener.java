/*
 * Keeps at least one element selected in a list of SelectableElement items. changeAllowed decides
 * for one element. If that element is currently selected and no other element is, the change is
 * refused and a warning Notification is shown. countSelected supplies the count by scanning the
 * list's model. Every model element must be a SelectableElement, because each one is cast.
 */
package com.elrorio.inet.mft.management.client.gui.domain.transport;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.SelectableListListener;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.SelectableElement;

import javax.swing.JList;
import javax.swing.ListModel;

public class SelectionGuardListener extends SelectableListListener {

    private final EventContext eventContext;

    public SelectionGuardListener(JList list, EventContext eventContext) {
        super(list);
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
    }

    @Override
    protected boolean changeAllowed(SelectableElement element) {
        // For a selected element, the change passes only if another element stays selected. With
        // two selected, countSelected returns 2 and the change is allowed. With one selected, it
        // returns 1 and the change is refused.
        if (element.isSelected()) {
            if (countSelected() > 1) {
                return true;
            }
            else {
                new Notification(eventContext, warningMessage, warningTitle, 2).show();
                return false;
            }
        }
        else {
            // An element that is not selected may always change.
            return true;
        }
    }

    private int countSelected() {
        // With a zero snapshot, the whole model is counted. With a nonzero snapshot, the scan
        // stops after the first element, so the result is at most 1.
        int guard = TransportEvent.guardFlag;
        ListModel model = list.getModel();
        int ret = 0;
        // An empty model yields 0.
        for (int i = 0, count = model.getSize(); i < count; i++) {
            SelectableElement element = (SelectableElement) model.getElementAt(i);
            if (element.isSelected()) {
                ret++;
            }
            if (guard != 0) {
                break;
            }
        }
        return ret;
    }


    private static final String warningTitle = xorToString(xorChars(""));
    private static final String warningMessage = xorToString(xorChars(""));

    /**
     * Returns the source as chars, XORing a lone character with the key of the fifth cycle
     * position.
     */
    static private char[] xorChars(String source)
        {
            final char chars[] = source.toCharArray();
            if (chars.length == 1)
                chars[0] ^= 30;
            return chars;
        }

    /**
     * XORs each char in place with a key chosen by index mod 5 and interns the result. Both
     * warning constants are built here when the class loads.
     */
    static private String xorToString(char chars[])
        {
            char res[] = chars;
            for (int i = 0, l = res.length; i < l; i++) switch (i % 5)
            {
                case 0:
                    res[i] ^= 109;
                    break;
                case 1:
                    res[i] ^= 125;
                    break;
                case 2:
                    res[i] ^= 70;
                    break;
                case 3:
                    res[i] ^= 104;;
                    break;
                default:
                    res[i] ^= 30;
            }
            return new String(res).intern();
        }
}
