/*
 * Wizard panel showing a table of ActionContext rows held by ActionTableModel, with MoveUpAction
 * and RowDownAction buttons plus NewTriggerAction, EditTriggerAction and RemoveActionContextAction
 * buttons that all work on the same table. The constructor builds the three context actions around
 * that table, disables the edit and clear actions until a row is selected, and fills the banner
 * from two resource strings. loadProperties collects the trigger class's readable properties of
 * the supported types, adds event properties for upload events, and hands them to the create and
 * edit actions together with the class's resources. isCorrect rejects an empty table with a
 * notification.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import com.elrorio.inet.mft.management.client.gui.common.AbstractWizardPanel;
import com.elrorio.inet.mft.management.client.gui.common.MoveUpAction;
import com.elrorio.inet.mft.management.client.gui.common.RowDownAction;
import com.elrorio.inet.mft.transport.events.FileUploadEvent;
import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.reflection.MethodInvoker;
import com.elrorio.util.reflection.ObjectProperty;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

final class ActionPanel extends AbstractWizardPanel
{

    /**
     * The field initializers for model, table, addAction and removeAction run after super(...) and
     * before this body, so table already exists when the three context actions are built around
     * it; prefix goes only to the create and edit actions.
     */
    public ActionPanel(EventContext context, String prefix)
    {
        super(context, new JPanel(new BorderLayout(0, 12)));
        importAction = new NewTriggerAction(this.context, prefix, table);
        exportAction = new EditTriggerAction(this.context, prefix, table);
        // Edit and clear act on a selected row, so they start disabled and onSelectionChanged
        // turns them on.
        exportAction.setEnabled(false);
        clearAction = new RemoveActionContextAction(this.context, table);
        clearAction.setEnabled(false);
        displayName = (new StringResource(this.context, NAME_KEY)).toString();
        title = (new StringResource(this.context, TITLE_KEY)).toString();
        // Shows the resolved display name and title in the banner inherited from the wizard base
        // class.
        banner.showMessage(displayName, title);
        initComponents();
    }

    private void initComponents()
    {
        initTable();
        layoutComponents();
    }

    private void initTable()
    {
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setDefaultRenderer(Class.class, new DefaultClassNameCellRenderer());
        table.getTableHeader().setReorderingAllowed(false);
        table.getSelectionModel().addListSelectionListener(new SelectionChangeListener(this));
    }

    /**
     * getSelectedRow returns -1 when nothing is selected, which disables both row actions;
     * single-selection mode means at most one row counts.
     */
    final void onSelectionChanged()
    {
        boolean selected = table.getSelectedRow() != -1;
        exportAction.setEnabled(selected);
        clearAction.setEnabled(selected);
    }

    private void layoutComponents()
    {
        contentPanel.setLayout(new BorderLayout(0, 0));
        contentPanel.add(createTablePanel(), labels[0]);
        contentPanel.add(createButtonPanel(), labels[7]);
    }

    private JComponent createTablePanel()
    {
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        initTable();
        panel.add(new JScrollPane(table), labels[0]);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private JPanel createButtonPanel()
    {
        JPanel buttonPanel = new JPanel(new MigLayout(labels[3], labels[4], ""));
        JButton addButton = new JButton(addAction);
        JButton removeButton = new JButton(removeAction);
        // The two row-moving buttons and the three context buttons are sized as separate groups,
        // each sharing one width.
        UITools.makeSameWidth(addButton, removeButton);
        buttonPanel.add(addButton, labels[2]);
        buttonPanel.add(removeButton, labels[2]);
        JButton importButton = new JButton(importAction);
        JButton exportButton = new JButton(exportAction);
        JButton clearButton = new JButton(clearAction);
        UITools.makeSameWidth(importButton, exportButton, clearButton);
        buttonPanel.add(importButton, labels[1]);
        buttonPanel.add(exportButton);
        buttonPanel.add(clearButton);
        buttonPanel.setBorder(UITools.createButtonsBorder());
        return buttonPanel;
    }

    public ActionContext[] getContexts()
    {
        return model.getContexts();
    }

    /**
     * Assert.notNull rejects a null array before the model's rows are replaced.
     */
    public void setContexts(ActionContext contexts[])
    {
        Assert.notNull(contexts);
        model.setContexts(contexts);
    }

    public String getTitle()
    {
        return title;
    }

    /**
     * Both actions receive the same property list and the same resources, which are null when
     * loadResources fails.
     */
    public void loadProperties(Class triggerClass, Collection<ObjectProperty> eventProperties)
    {
        List properties = collectProperties(triggerClass, eventProperties);
        Resources resources = loadResources(triggerClass);
        importAction.setProperties(properties, resources);
        exportAction.setProperties(properties, resources);
    }

    /**
     * Invokes the method named by RESOURCES_METHOD on triggerClass through reflection; any
     * exception, such as a missing method, yields null instead of propagating.
     */
    private Resources loadResources(Class triggerClass)
    {
        try
        {
            return (Resources)MethodInvoker.invoke(triggerClass, RESOURCES_METHOD);
        }
        catch(Exception e)
        {
            return null;
        }
    }

    /**
     * Queries the readable properties of clazz once per entry in SUPPORTED_TYPES, in that order,
     * and then sorts the whole list by ObjectProperty's natural ordering. The extra properties are
     * merged only when clazz is exactly FileUploadEvent; the check uses ==, so a subclass does not
     * qualify. Example: a class with one int and one String property yields two entries, found in
     * the int pass and the String pass and then sorted.
     */
    public List<ObjectProperty> collectProperties(Class clazz, Collection<ObjectProperty> properties)
    {
        List entries = new LinkedList();
        for(Class aClass : SUPPORTED_TYPES)
        {
            entries.addAll(Arrays.asList(ObjectProperty.getReadableProperties(clazz, aClass)));
        }

        if(clazz == FILE_UPLOAD_EVENT_CLASS)
        {
            entries.addAll(properties);
        }
        Collections.sort(entries);
        return entries;
    }

    /**
     * ComponentVerifier.isTrue throws VerificationException when the table holds no contexts; the
     * catch shows a notification with the exception's message, moves focus to the component the
     * exception names, and returns false.
     */
    public boolean isCorrect()
    {
        try
        {
            ComponentVerifier.isTrue(getContexts().length > 0, table, labels[5]);
        }
        catch(VerificationException e)
        {
            (new Notification(context, labels[6], e.getMessage())).show();
            e.getComponent().requestFocus();
            return false;
        }
        return true;
    }

    public String toString()
    {
        return displayName;
    }

    /**
     * Initializers that read context run after the superclass constructor, so they see the value
     * that super(...) set up.
     */
    private final ActionTableModel model = new ActionTableModel(context);
    private final JTable table = new JTable(model);
    private final MoveUpAction addAction = new MoveUpAction(context, table, true);
    private final RowDownAction removeAction = new RowDownAction(context, table, true);
    private final NewTriggerAction importAction;
    private final EditTriggerAction exportAction;
    private final RemoveActionContextAction clearAction;
    private final String displayName;
    private final String title;
    /**
     * Filled once in the static block; indexes 0 to 7 serve as the layout constraints, button
     * placements and messages used by the methods above.
     */
    private static final String labels[];
    private static final String RESOURCES_METHOD;
    public static final String TITLE_KEY;
    public static final String NAME_KEY;
    /**
     * Types that collectProperties queries: boolean, byte, short, int, long and String, the same
     * set that FunctionSelectorPanel accepts.
     */
    private static final Class SUPPORTED_TYPES[];
    private static final Class FILE_UPLOAD_EVENT_CLASS;
    private static final Dimension PREFERRED_SIZE;

    static 
    {
        RESOURCES_METHOD = xorDecode(toXorChars(""));
        TITLE_KEY = xorDecode(toXorChars(""));
        NAME_KEY = xorDecode(toXorChars(""));

        String aString[] = new String[8];
        aString[0] = xorDecode(toXorChars(""));
        aString[1] = xorDecode(toXorChars(""));
        aString[2] = xorDecode(toXorChars(""));
        aString[3] = xorDecode(toXorChars(""));
        aString[4] = xorDecode(toXorChars(""));
        aString[5] = xorDecode(toXorChars(""));
        aString[6] = xorDecode(toXorChars(""));
        aString[7] = xorDecode(toXorChars(""));
        labels = aString;

        Class aclass[] = new Class[6];
        aclass[0] = Boolean.TYPE;
        aclass[1] = Byte.TYPE;
        aclass[2] = Short.TYPE;
        aclass[3] = Integer.TYPE;
        aclass[4] = Long.TYPE;
        aclass[5] = String.class;
        SUPPORTED_TYPES = aclass;
        FILE_UPLOAD_EVENT_CLASS = FileUploadEvent.class;
        PREFERRED_SIZE = new Dimension(2147483647, 180);
    }
    /**
     * Turns the string into a char array; only a one-character array has its single char XORed
     * with 76. The test (i = 76) > 0 is always true and only assigns i.
     */
    private static char[] toXorChars(String s) {
        char[] a = s.toCharArray();
        char c;
        int i;
        if( a.length == 1 &&
                (i = 76 ) > 0 ){
            c = a[0];
            a[0] = (char)(c ^ i);
        }
        return a;
    }
    
    /**
     * XORs each char in place with a key chosen by its position modulo 5 (66, 109, 9, 39, 76) and
     * returns the interned string. Example: index 7 gives 7 % 5 = 2, so key 9 is used.
     */
    private static String xorDecode(char[] a) {
        char c;
        int i = 0, sz;
        
        for( ;((sz = a.length) > i); i++ ){
            switch(i % 5){
                case 0:
                    c = (char)(a[i] ^ 66);
                    break;
                case 1:  
                    c = (char)(a[i] ^ 109);
                    break;
                case 2:
                    c = (char)(a[i] ^ 9);
                    break;
                case 3:
                    c = (char)(a[i] ^ 39);
                    break;
                default:   
                    c = (char)(a[i] ^ 76);
                    break;
            }
            a[i] = c;
        }
        return new String(a).intern();
    }
    
}
