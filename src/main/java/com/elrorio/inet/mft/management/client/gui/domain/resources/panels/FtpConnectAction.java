/*
 * Tests whether the resource edited in an FTP panel can be reached, asking for credentials first
 * when the descriptor requires them. Each press validates the panel, may fill the descriptor from
 * a modal prompt, and hands it to one task built in the constructor. The task reports back through
 * this object, which shows an info dialog on completion and ignores cancellation.
 */
package com.elrorio.inet.mft.management.client.gui.domain.resources.panels;

import com.elrorio.inet.mft.management.client.gui.domain.resources.CredentialsDialog;
import com.elrorio.inet.mft.resources.FtpResourceDescriptor;
import com.elrorio.inet.mft.subsystems.gui.InfoDialog;
import com.elrorio.inet.mft.subsystems.gui.IndeterminateProgressDialog;
import com.elrorio.inet.mft.subsystems.gui.RemoteErrorDialog;
import com.elrorio.inet.mft.subsystems.gui.operation.TestReverseProxyListener;
import com.elrorio.inet.mft.subsystems.gui.operation.TestReverseProxyTask;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

final class FtpConnectAction extends ContextAction
    implements TestReverseProxyListener
{

    public FtpConnectAction(EventContext eventContext, FtpResourcePanel model)
    {
        super(eventContext, NAME, DESCRIPTION);
        Assert.notNull(model);
        resourceModel = model;
        // One task, with progress and error dialogs parented to the panel, is reused for every
        // press.
        operation = new TestReverseProxyTask(new IndeterminateProgressDialog(model, false), new RemoteErrorDialog(model));
        view = new InfoDialog(resourceModel);
    }

    public void actionPerformed(ActionEvent actionEvent)
    {
        if(!resourceModel.isCorrect())
            return;
        // Assumes the panel holds an FTP descriptor; any other type throws ClassCastException
        // here.
        FtpResourceDescriptor descriptor = (FtpResourceDescriptor)resourceModel.getDescriptor();
        if(descriptor.getUsingCredentials())
        {
            CredentialsDialog credentialsDialog = new CredentialsDialog(context);
            // A cancelled prompt ends the action before the descriptor is changed or the test
            // starts.
            if(promptCredentials(credentialsDialog))
                return;
            descriptor.setUsername(credentialsDialog.getUsername());
            descriptor.setPassword(credentialsDialog.getPassword());
        }
        // Passing this makes the action the task's listener, so onCompleted or onCancelled
        // follows.
        operation.execute(this, descriptor);
    }

    public void onCompleted(TestReverseProxyTask task)
    {
        view.showMessage();
    }

    public void onCancelled(TestReverseProxyTask task)
    {
    }

    // Shows the dialog modally; true when the user cancelled it
    private boolean promptCredentials(CredentialsDialog credentialsDialog)
    {
        credentialsDialog.setVisible(true);
        credentialsDialog.dispose();
        return credentialsDialog.isCanceled();
    }

    private final FtpResourcePanel resourceModel;
    private final TestReverseProxyTask operation;
    private final InfoDialog view;
    private static final String NAME;
    private static final String DESCRIPTION;
    private static final String TOOLTIP;
    private static final String ICON_KEY;
    private static final String ACTION_KEY = xorToString(toMaskedChars(""));
    private static final String MESSAGE_KEY;

    /**
     * A one-character input gets an extra XOR first; the array is a fresh copy from toCharArray,
     * so xorToString's in-place changes touch no shared array.
     */
    private static char[] toMaskedChars(String s)    {
        char ac[] = s.toCharArray();
        if(ac.length == 1)
            ac[0] ^= 0x6e;
        return ac;
    }

    private static String xorToString(char ac[])    {
        int k = ac.length;
        for(int i = 0; k > i; i++)
            ac[i] ^= i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 110 : 69 : 13 : 70 : 84;

        return (new String(ac)).intern();
    }

    static 
    {
        DESCRIPTION = xorToString(toMaskedChars(""));
        NAME = xorToString(toMaskedChars(""));
        ICON_KEY = xorToString(toMaskedChars(""));
        TOOLTIP = xorToString(toMaskedChars(""));
        MESSAGE_KEY = xorToString(toMaskedChars(""));
    }
}
