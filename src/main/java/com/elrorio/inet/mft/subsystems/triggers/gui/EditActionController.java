/*
 * Runs one edit session for an action. start clears every presenter, picks the presenter for the
 * context's action class, loads the saved parameters into it and opens the dialog. On submit it
 * asks the presenter for a new ActionContext: on success it closes the dialog and reports the
 * context to the listener; on failure it shows the reason and leaves the dialog open. The
 * add-variable and add-function buttons open the trigger presenters with this object as the
 * callback. Their results are wrapped by TextReplacements.wrapPattern and inserted through the
 * dialog into the last focused text field.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui;

import com.elrorio.inet.mft.subsystems.gui.domain.triggers.TriggerDialogPresenter;
import com.elrorio.inet.mft.subsystems.gui.domain.triggers.TriggerCallback;
import com.elrorio.inet.mft.subsystems.gui.domain.triggers.TriggerController;
import com.elrorio.inet.mft.subsystems.gui.domain.triggers.TriggerCallback2;
import com.elrorio.inet.mft.subsystems.TextReplacements;
import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;

import java.util.List;

public class EditActionController
        implements
           EditActionDialog.Listener,
           EditActionMessageController.Listener,
           TriggerCallback2,
           TriggerCallback {

    private final EditActionDialog dialog;
    private final EditActionMessageController messageController;
    private final TriggerController eventPropertiesPresenter;
    private final TriggerDialogPresenter functionPresenter;
    /**
     * Set by each start call, so one controller can be reused for several sessions.
     */
    private Listener listener;
    /**
     * Stored only so they can be passed on to the variable picker in onAddVariable.
     */
    private List<String> properties;
    private Resources help;

    public EditActionController(EditActionDialog dialog,
                                EditActionMessageController messageController,
                                TriggerController eventPropertiesPresenter,
                                TriggerDialogPresenter functionPresenter) {
        Assert.notNull(dialog);
        this.dialog = dialog;

        Assert.notNull(messageController);
        this.messageController = messageController;

        Assert.notNull(eventPropertiesPresenter);
        this.eventPropertiesPresenter = eventPropertiesPresenter;

        Assert.notNull(functionPresenter);
        this.functionPresenter = functionPresenter;
    }

    /**
     * Order matters. reset clears all presenters first, so the parameters loaded next are not
     * wiped. show comes last because the dialog is modal: setVisible(true) blocks, so start
     * returns only after the dialog is disposed.
     */
    public void start(Listener listener, String id, ActionContext context, List<String> properties, Resources help) {
        Assert.notNull(listener);
        this.listener = listener;

        this.properties = properties;
        this.help = help;

        dialog.reset(id);
        dialog.selectPresenter(context.getActionClass()).setParameters(context.getParametersMap());
        dialog.show(this);
    }

    public void onSubmit(EditActionDialog dialog) {
        try {
            // The context is built before the dialog is hidden, so a failure leaves the dialog
            // open for correction.
            ActionContext context = dialog.getPresenter().getActionContext();
            dialog.hide();
            listener.onCompleted(this, context);
        } catch (ActionPresenter.ContextNotAvailableException e) {
            // The exception's reason becomes the text of the input error.
            messageController.showInputError(this, e.getMessage());
        }        
    }

    public void onCancel(EditActionDialog dialog) {
        dialog.hide();
        listener.onCancelled(this);
    }

    public void onAddVariable(EditActionDialog dialog) {
        // Passes the stored properties and help, so start must have been called before this button
        // is used.
        eventPropertiesPresenter.start(this, properties, help);
    }

    public void onAddFunction(EditActionDialog dialog) {
        functionPresenter.start(this);
    }

    public void onInputErrorShown(EditActionMessageController messageController) {
    }

    /**
     * Wraps the chosen variable into pattern syntax before inserting it; the dialog decides which
     * text field receives it.
     */
    public void onCompleted(TriggerController presenter, String variableString) {
        dialog.setVariable(TextReplacements.wrapPattern(variableString));
    }

    /**
     * Cancelling the picker leaves the dialog unchanged.
     */
    public void onCancelled(TriggerController presenter) {

    }

    /**
     * Same path as variables: the function text is wrapped and inserted into the current target
     * field.
     */
    public void onCompleted(TriggerDialogPresenter presenter, String methodString) {
        dialog.setVariable(TextReplacements.wrapPattern(methodString));
    }

    public void onCancelled(TriggerDialogPresenter presenter) {
        
    }

    public interface Listener {

        public void onCompleted(EditActionController controller, ActionContext context);

        public void onCancelled(EditActionController controller);

    }
}
