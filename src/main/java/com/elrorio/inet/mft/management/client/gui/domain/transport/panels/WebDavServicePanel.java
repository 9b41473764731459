/*
 * A Swing panel for editing a WebDAV service as two check boxes, one for HTTP and one for HTTPS
 * access. selectService loads a descriptor's flags into the boxes, and getService builds a new
 * WebDavServiceDescriptor from their current states. isCorrect never blocks a save. Construction
 * builds the layout first and sets the texts second, and the descriptor constructor fills the
 * values last. Labels and layout constraints are read by index from the static strings table,
 * which the static initializer builds through prepare and decode.
 */
package com.elrorio.inet.mft.management.client.gui.domain.transport.panels;

import com.elrorio.inet.mft.management.client.gui.common.ServiceSelector;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.WebDavServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

final class WebDavServicePanel extends ContextPanel implements ServiceSelector {

    final private JCheckBox httpCheckBox = new JCheckBox();
    final private JCheckBox httpsCheckBox = new JCheckBox();

    public WebDavServicePanel(EventContext context) {
        super(context);
        initComponents();
    }

    public WebDavServicePanel(EventContext context, WebDavServiceDescriptor descriptor) {
        this(context);
        selectService(descriptor);
    }

    public boolean matches(ServiceDescriptor descriptor) {
        return descriptor instanceof WebDavServiceDescriptor;
    }

    public ServiceDescriptor getService() {
        // Both flags are read as they are, so a descriptor with both access modes off can be
        // produced.
        return new WebDavServiceDescriptor(httpCheckBox.isSelected(), httpsCheckBox.isSelected());
    }

    public void selectService(ServiceDescriptor service) {
        WebDavServiceDescriptor descriptor = (WebDavServiceDescriptor) service;
        // Both boxes are overwritten from the descriptor, so no earlier state survives.
        httpCheckBox.setSelected(descriptor.getHttpAllowed());
        httpsCheckBox.setSelected(descriptor.getHttpsAllowed());
    }

    public void applyChanges() {
    }

    public boolean isCorrect() {
        // Only two booleans are edited and none of their four combinations is rejected.
        return true;
    }

    public String toString() {
        return strings[2];
    }

    private void setLabels() {
        httpCheckBox.setText(strings[6]);
        httpsCheckBox.setText(strings[7]);
    }

    private void initComponents() {
        buildLayout();
        // The check boxes are added to the panel before their texts are set; setting the text
        // later still updates them in place.
        setLabels();
    }

    private void buildLayout() {
        setLayout(new BorderLayout(0, 0));

        // strings[1] and strings[0] are the BorderLayout constraints for the scrolled options and
        // the button row.
        add(new JScrollPane(createOptionsPanel()), strings[1]);
        add(createButtonPanel(), strings[0]);
    }

    private JPanel createOptionsPanel() {
        // The layout constraints are empty, strings[5] and strings[3] give the columns and rows,
        // and strings[4] is the shared cell constraint for both boxes.
        JPanel panel = new JPanel(new MigLayout("", strings[5], strings[3]));
        panel.add(httpCheckBox, strings[4]);
        panel.add(httpsCheckBox, strings[4]);
        return panel;
    }

    private JPanel createButtonPanel() {
        return UITools.createButtonsPanel(new JButton[]{
        }, 2);
    }

    
    static private char[] prepare(String s){
        // The XOR with 'w' applies only to a one-character string; longer or empty input is
        // returned as is.
        char xor = (char) 'w';
        char[] chars =  s.toCharArray();
        int len =  chars.length;
        if(len == 1) chars[0]^= xor;
        return chars;
    }
    
    static private String decode(char[] chars){
        // The five keys cycle by position: char i is XORed with keys[i % 5], so index 5 wraps back
        // to keys[0].
        char[] keys = new char[] {
                 'h'
                , 'u'
                , (char)15
                , (char)42
                , 'w'
        };
        char[] outs = chars;
        int len1 =  outs.length;
        int i = 0;
        while(len1 >i){
            char t = outs[i];
            char xr = keys[(i % keys.length)];
            outs[i] = (char) ( (int) xr ^ (int) t );
            i++;
        }
        // Interning makes equal decoded values one shared instance.
        return new String(outs).intern();
    }
    /**
     * Static initialization fills this table before the first panel is built; the layout and label
     * methods rely on its fixed indices.
     */
    private static final String[] strings;
    static {
        strings = new String[] {
                 decode(prepare(""))
                , decode(prepare(""))
                , decode(prepare(""))
                , decode(prepare(""))
                , decode(prepare(""))
                , decode(prepare(""))
                , decode(prepare(""))
                , decode(prepare(""))
        };
    }
}
