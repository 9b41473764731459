/*
 * Swing subview for the none option that hands its decisions to an AuthenticationStrategy. init
 * asks the strategy whether the current descriptor is acceptable. submit runs the strategy's
 * authenticate and passes the panel itself as the ProgressSource, so the strategy can reach the
 * ProgressBarDialog created here; any exception is wrapped in SubviewException. The Resources
 * name, dialog text, component name and title key all come from the labels array, filled when the
 * class loads.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.none;

import com.elrorio.inet.mft.PhoneAuthenticationSubview;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.authentication.phone.gui.AuthenticationSubview;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.longtask.LongTaskView;
import com.elrorio.util.gui.tools.longtask.ProgressBarDialog;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Subview for the "None" phone authentication option. It delegates its work to an
 * AuthenticationStrategy and shows a progress dialog while that work runs.
 */
public class PhoneAuthenticationPanel extends JPanel implements ProgressSource, AuthenticationSubview {

    /**
     * Index 1 names the Resources, index 0 goes to the ProgressBarDialog, index 2 becomes the
     * component name and index 3 is the title key.
     */
    private static final String[] labels = new String[] {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    private final AuthenticationStrategy delegate;
    private final Resources resources;
    private final LongTaskView progressView;

    /**
     * Creates and initializes a PhoneAuthenticationPanel.
     *
     * @param delegate the authentication strategy (must not be <code>null</code>)
     */
    public PhoneAuthenticationPanel(AuthenticationStrategy delegate) {
        super();

        // Checked before any field is set, so a null strategy fails at construction rather than
        // later in init or submit.
        Assert.notNull(delegate);
        this.delegate = delegate;

        // Must be created before progressView, because the dialog is given these resources.
        resources = new Resources(labels[1]);
        progressView = new ProgressBarDialog(this, resources, labels[0]);
        setName(labels[2]);

    }

    /**
     * User displayable name for this view.
     * 
     * @return view title
     */
    @Override
    public String getTitle() {
        // Looked up through resources on every call rather than cached.
        return resources.getString(labels[3]);
    }

    @Override
    public LongTaskView getProgressView() { return progressView; }

    @Override
    public boolean init(ServiceDescriptor descriptor) { return delegate.accepts(this, descriptor); }

    @Override
    public ServiceDescriptor submit(EventContext context, String account, ServiceDescriptor descriptor) throws PhoneAuthenticationSubview.SubviewException {
        try {
            // Any exception, including the ExecutionException that AuthenticationHandler rethrows
            // after firing its ErrorEvent, reaches callers only as a SubviewException.
            return delegate.authenticate(this, context, account, descriptor);
        } catch (Exception ex) {
            throw new PhoneAuthenticationSubview.SubviewException(ex);
        }
    }

    @Override
    public JComponent asComponent() {
        // The panel is its own component, so every call returns this same instance.
        return this;
    }
    

    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        // Same scheme as in the module, but the single-character mask here is 0x24.
        if (chars.length == 1) {
            chars[0] ^= (char) 0x24;
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] ^= (char) xorKey(i);
        }
        return new String(chars).intern();
    }

    /**
     * For example, index 9 gives 9 % 5 = 4 and falls through to the default 0x24.
     */
    private static int xorKey(int i) {
        switch (i % 5) {
            case 0:
                return 'p';
            case 1:
                return 't';
            case 2:
                return 'f';
            case 3:
                return 'u';
            default:
                return 0x24;
        }
    }
}
