package com.elrorio.inet.mft.subsystems.transport.http.uploadforms.gui;

import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.DropdownElement;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.Form;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.FormElement;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.TextElement;
import com.elrorio.util.CancellationException;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import static org.junit.Assert.*;

/**
 * The upload form editors of the HTTP settings: the element editor builds a form element from its fields, the
 * forms list adds, edits and deletes forms. The element type names are empty hidden strings, so every type
 * the user can pick is the empty name, and the editor makes a text element of it.
 */
public class UploadFormPresentersTest {

    /** The element dialog: the user fills the fields, then submits. */
    private static class ElementFields implements ElementView {
        /**
         * Fields start empty. The empty type is the one name every element type has, so the editor
         * builds a text element from it.
         */
        String name = "", type = "", value = "";
        boolean required;
        String[] types;
        final List<String> shown = new ArrayList<String>();
        Runnable user = () -> {};
        Listener listener;

        /**
         * Runs the scripted user inside show, so every submit happens within newElement or
         * editElement.
         */
        public void show(Listener listener) { this.listener = listener; shown.add("open"); user.run(); }
        public void hide() { shown.add("hidden"); }
        public void setNew(boolean isNew) {}
        public String getName() { return name; }
        public void setName(String value) { name = value; }
        public String getType() { return type; }
        public void setType(String value) { type = value; }
        public void setTypes(String[] types) { this.types = types; }
        public String getValue() { return value; }
        public void setValue(String value) { this.value = value; }
        public boolean getRequired() { return required; }
        public void setRequired(boolean required) { this.required = required; }
        public void showBadNameError() { shown.add("bad name"); }
        public void showNameExistsError(String name) { shown.add("exists " + name); }
        public void showUnsupportedTypeError(String type) { shown.add("unsupported " + type); }
    }

    private final List<Object> results = new ArrayList<Object>();

    private final ElementPresenter.Listener elementListener = new ElementPresenter.Listener() {
        public void onNewCompleted(ElementPresenter presenter, FormElement element) { results.add(element); }
        public void onEditCompleted(ElementPresenter presenter, FormElement element) { results.add("edited " + element.getName()); }
        public void onCancelled(ElementPresenter presenter) { results.add("cancelled"); }
    };

    @Test
    public void aNewElementIsBuiltFromTheFieldsUnderAFreeName() {
        ElementFields view = new ElementFields();
        VisualElementPresenter presenter = new VisualElementPresenter(view);
        view.user = () -> {
            // A name of only blanks is refused as a bad name.
            view.name = " ";
            view.listener.onSubmit(view);
            // "email" is among the names passed to newElement, so it is refused as taken.
            view.name = "email";
            view.listener.onSubmit(view);
            view.name = "comment";
            view.value = "none";
            view.required = false;
            // Valid name and the empty type: the dialog hides and onNewCompleted receives the
            // element.
            view.listener.onSubmit(view);
        };
        presenter.newElement(List.of("email"), elementListener);

        // "hidden" appears once: refused submits keep the dialog open.
        assertEquals(List.of("open", "bad name", "exists email", "hidden"), view.shown);
        // Five types are offered, every one the same empty name.
        assertEquals(5, view.types.length);
        // The element for the empty type is a TextElement, built from the name, value and required
        // fields.
        TextElement element = (TextElement) results.get(0);
        assertEquals("comment", element.getName());
        assertEquals("none", element.getValue());
        assertFalse(element.isRequired());
    }

    @Test
    public void anEditedElementShowsItsFieldsAndATypeOutsideTheListIsRefused() {
        ElementFields view = new ElementFields();
        VisualElementPresenter presenter = new VisualElementPresenter(view);
        view.user = () -> {
            // "checkbox" is not among the offered names, so the submit is refused and the dialog
            // stays open until the cancel.
            view.type = "checkbox";
            view.listener.onSubmit(view);
            view.listener.onCancel(view);
        };
        presenter.editElement(new DropdownElement("colour", new String[]{"red", "blue"}, true), elementListener);

        assertEquals("colour", view.name);
        assertTrue(view.required);
        assertEquals("redblue", view.value);   // joined with the empty hidden separator
        assertEquals(List.of("open", "unsupported checkbox", "hidden"), view.shown);
        // The refused submit tells the listener nothing; only the cancel reaches it.
        assertEquals(List.of("cancelled"), results);
    }

    /** The forms list: holds the forms; deleting asks first. */
    private static class FormsList implements FormsView {
        final List<Form> forms = new ArrayList<Form>();
        boolean confirm;
        Listener listener;

        public void show(Listener listener) { this.listener = listener; }
        public void hide() {}
        public Form[] getForms() { return forms.toArray(new Form[0]); }
        public void setForms(Form[] forms) { this.forms.clear(); this.forms.addAll(Arrays.asList(forms)); }
        public void add(Form form) { forms.add(form); }
        /**
         * Always replaces the first form, the only one this test edits.
         */
        public void replace(Form form) { forms.set(0, form); }
        public void delete(int index) { forms.remove(index); }
        /**
         * Throwing CancellationException stands for the user declining. The presenter must then
         * keep the form.
         */
        public void confirmDeletion(Form form) throws CancellationException { if (!confirm) throw new CancellationException(); }
    }

    @Test
    public void theFormsListAddsEditsAndDeletesFormsAndHandsTheListBack() {
        final Form upload = new Form("upload", "files", true, false, null, new FormElement[0]);
        final Form feedback = new Form("feedback", "notes", true, false, null, new FormElement[0]);
        final List<Collection<String>> existing = new ArrayList<Collection<String>>();
        FormPresenter formEditor = new FormPresenter() {
            // Records the names offered, so the test can see which names a new form must avoid.
            public void newForm(Collection<String> names, Listener listener) { existing.add(names); listener.onNewCompleted(this, feedback); }
            public void editForm(Form form, Listener listener) { listener.onEditCompleted(this, new Form(form.getName(), "edited", false, true, "staff", form.getElements())); }
        };
        FormsList view = new FormsList();
        final List<Form[]> completed = new ArrayList<Form[]>();
        VisualFormsPresenter presenter = new VisualFormsPresenter(view, formEditor);
        presenter.showForms(new Form[]{upload}, new FormsPresenter.Listener() {
            public void onCompleted(FormsPresenter p, Form[] forms) { completed.add(forms); }
            public void onCancelled(FormsPresenter p) { fail(); }
        });

        view.listener.onAdd(view);
        // Adding passes the names of the forms in the view, here only "upload".
        assertEquals(List.of(List.of("upload")), existing);
        view.listener.onEdit(view, upload, 0);
        // The edited form replaces the original in the view.
        assertEquals("edited", view.forms.get(0).getDescription());
        view.listener.onDelete(view, feedback, 1);          // not confirmed: stays
        assertEquals(2, view.forms.size());
        view.confirm = true;
        view.listener.onDelete(view, feedback, 1);
        // Submitting hands back the view's forms: after the delete, only the edited "upload" with
        // group "staff" remains.
        view.listener.onSubmit(view);

        assertEquals(1, completed.get(0).length);
        assertEquals("staff", completed.get(0)[0].getGroup());
    }
}
