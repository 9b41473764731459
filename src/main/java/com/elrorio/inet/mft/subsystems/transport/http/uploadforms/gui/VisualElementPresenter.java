/*
 * Drives the dialog for creating or editing one upload-form field. It fills an ElementView, waits
 * for submit or cancel callbacks, and hands a built FormElement back to the caller's listener.
 * newElement or editElement must run first, because they store the listener, the edit flag and,
 * for new fields, the names already in use, and onSubmit and onCancel rely on that state. When
 * editing, the element's accept call dispatches to one of the visit methods, which sets the type
 * label and the value text. On submit, the view's chosen type label is matched against the same
 * label table to construct the matching element class.
 */
package com.elrorio.inet.mft.subsystems.transport.http.uploadforms.gui;

import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.DropdownElement;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.FormElement;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.MemoElement;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.MultiselectElement;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.RadioElement;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.TextElement;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.StringTools;

import java.util.Collection;

public class VisualElementPresenter implements ElementPresenter, ElementView.Listener, TextElement.Visitor, MemoElement.Visitor, DropdownElement.Visitor,
        MultiselectElement.Visitor, RadioElement.Visitor {
    /**
     * Lists the five type labels offered in the view. They are taken from the same decodedStrings
     * entries that the visit methods set and that createElement matches, so each label shown here
     * maps back to one element class.
     */
    private final String[] TYPES = {decodedStrings[2], decodedStrings[1], decodedStrings[4], decodedStrings[0], decodedStrings[3]};
    private final ElementView view;
    private ElementPresenter.Listener listener;
    private boolean edit;
    /**
     * Starts empty so that validate can run before newElement. newElement replaces it with the
     * caller's collection, and editElement leaves it as it was.
     */
    private Collection<String> existingElements = CollectionTools.newLinkedList();

    public VisualElementPresenter(ElementView view) {
        Assert.notNull(view);
        this.view = view;
    }

    /**
     * Resets the view to a blank, required field and records existingElements for the
     * duplicate-name check in validate.
     */
    public void newElement(Collection<String> existingElements, ElementPresenter.Listener listener) {
        this.existingElements = existingElements;
        this.listener = listener;
        this.edit = false;
        view.setName("");
        view.setTypes(TYPES);
        view.setValue("");
        view.setRequired(true);
        view.setNew(true);
        view.show(this);
    }

    /**
     * Any exception from the view setters or the visitor dispatch ends in an unsupported-type
     * error naming the element's class, and the view is not shown.
     */
    public void editElement(final FormElement element, final ElementPresenter.Listener listener) {
        this.listener = listener;
        this.edit = true;
        try {
            view.setName(element.getName());
            view.setTypes(TYPES);
            view.setRequired(element.isRequired());
            view.setNew(false);
            // accept calls back into one of the visit methods below, which fill in the type and
            // value fields. It runs before show, so the view is complete when it opens.
            element.accept(this);
            view.show(this);
        } catch (Exception e) {
            view.showUnsupportedTypeError(element.getClass().getSimpleName());
        }
    }

    /**
     * A validation failure returns early and leaves the view open with its error showing. A
     * failure in createElement is reported through the view argument, using the selected type
     * label.
     */
    public void onSubmit(ElementView view) {
        if (!validate(view)) {
            return;
        }
        try {
            FormElement element = createElement(view);
            // Hides the view only after the element is built, so an unmatched type throws first
            // and the dialog stays open.
            this.view.hide();
            if (edit) {
                listener.onEditCompleted(this, element);
                if (FormDialog.guardFlag == 0) {
                    return;
                }
            }
            listener.onNewCompleted(this, element);
        } catch (Exception e) {
            view.showUnsupportedTypeError(view.getType());
        }
    }

    public void onCancel(ElementView view) {
        this.view.hide();
        listener.onCancelled(this);
    }

    // VISITORS

    public ElementView visit(TextElement element) {
        // Text and memo elements carry a single value that is copied straight into the value
        // field. The list-based elements below join their values with StringTools.combine instead.
        view.setType(decodedStrings[2]);
        view.setValue(element.getValue());
        return view;
    }

    public ElementView visit(MemoElement element) {
        view.setType(decodedStrings[1]);
        view.setValue(element.getValue());
        return view;
    }

    /**
     * List-based elements pass their values array through StringTools.combine. createElement later
     * splits the value text back into an array for these same three types.
     */
    public ElementView visit(DropdownElement element) {
        view.setType(decodedStrings[4]);
        view.setValue(StringTools.combine("", element.getValues()));
        return view;
    }

    public ElementView visit(MultiselectElement element) {
        view.setType(decodedStrings[0]);
        view.setValue(StringTools.combine("", element.getValues()));
        return view;
    }

    public ElementView visit(RadioElement element) {
        view.setType(decodedStrings[3]);
        view.setValue(StringTools.combine("", element.getValues()));
        return view;
    }

    // UTILS

    private boolean validate(ElementView view) {
        // A name of only whitespace counts as empty. The trim is used only for this test, and the
        // untrimmed name is what gets stored.
        if (view.getName().trim().length() == 0) {
            view.showBadNameError();
            return false;
        }
        // The check uses Collection.contains, so it is an exact, case-sensitive match. It runs
        // only for new elements, so an edited element's name is never compared with the others.
        if (!edit && existingElements.contains(view.getName())) {
            view.showNameExistsError(view.getName());
            return false;
        }
        return true;
    }

    /**
     * Compares the view's type label with each table entry in turn, and the first match decides
     * the class. A label that matches none throws, and onSubmit turns that into an
     * unsupported-type error.
     */
    private FormElement createElement(ElementView view) throws Exception {
        if (decodedStrings[2].equals(view.getType())) {
            return new TextElement(view.getName(), view.getValue(), view.getRequired());
        } else if (decodedStrings[1].equals(view.getType())) {
            return new MemoElement(view.getName(), view.getValue(), view.getRequired());
        } else if (decodedStrings[4].equals(view.getType())) {
            return new DropdownElement(view.getName(), view.getValue().split(""), view.getRequired());
        } else if (decodedStrings[0].equals(view.getType())) {
            return new MultiselectElement(view.getName(), view.getValue().split(""), view.getRequired());
        } else if (decodedStrings[3].equals(view.getType())) {
            return new RadioElement(view.getName(), view.getValue().split(""), view.getRequired());
        } else {
            throw new Exception(decodedStrings[5]);
        }
    }

    /**
     * Each entry is built once, at class load, by passing it through stringToXorChars and then
     * xorCharsToString. Indexes 0 to 4 are the type labels used above, and index 5 is the message
     * for an unmatched type.
     */
    private final static String[] decodedStrings =
            {xorCharsToString(stringToXorChars("")),
             xorCharsToString(stringToXorChars("")),
             xorCharsToString(stringToXorChars("")),
             xorCharsToString(stringToXorChars("")),
             xorCharsToString(stringToXorChars("")),
             xorCharsToString(stringToXorChars("")),
            };
    /**
     * Changes only a one-character input, by XOR with 33. Empty or longer input is returned as its
     * chars unchanged.
     */
    private static char[] stringToXorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 33);
        }
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by its position modulo 5, cycling through five
     * keys. For example, index 7 gives 7 % 5 = 2 and so key 78. The result is interned, so equal
     * labels share one String instance.
     */
    private static String xorCharsToString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 69;
                    break;
                case 1:
                    key = 4;
                    break;
                case 2:
                    key = 78;
                    break;
                case 3:
                    key = 52;
                    break;
                default:
                    key = 33;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
