/*
 * Runs the new-action dialog and turns what happens in it into one result for the caller. start
 * stores the caller's listener, the property list and the help resources, passes the trigger id to
 * every action presenter, then shows the dialog. Dialog events come back through the
 * NewActionDialog.Listener methods. On submit, the selected presenter supplies an ActionContext
 * that is reported upward; if it cannot, an input error is shown and the dialog stays open. Values
 * chosen in the variable or function pickers are wrapped with TextReplacements.wrapPattern and
 * inserted into the dialog. start must run before any callback, since that is where listener is
 * set.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui;

import com.elrorio.inet.mft.subsystems.TextReplacements;
import com.elrorio.inet.mft.subsystems.gui.domain.triggers.TriggerCallback;
import com.elrorio.inet.mft.subsystems.gui.domain.triggers.TriggerCallback2;
import com.elrorio.inet.mft.subsystems.gui.domain.triggers.TriggerController;
import com.elrorio.inet.mft.subsystems.gui.domain.triggers.TriggerDialogPresenter;
import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;

import java.util.List;

public class NewActionController implements NewActionDialog.Listener, NewActionMessageController.Listener, TriggerCallback2, TriggerCallback {

	private final NewActionDialog dialog;
	private final NewActionMessageController messageController;
	private final TriggerController eventPropertiesPresenter;
	private final TriggerDialogPresenter functionPresenter;
	private Listener listener;
	private List<String> properties;
	private Resources help;

	public NewActionController(NewActionDialog dialog, NewActionMessageController messageController, TriggerController eventPropertiesPresenter, TriggerDialogPresenter functionPresenter) {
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
	 * The dialog is modal, so dialog.show blocks until the dialog is disposed. Only listener is
	 * checked for null; properties and help are stored as given and later passed unchanged to
	 * eventPropertiesPresenter.
	 */
	public void start(Listener listener, String triggerId, List<String> properties, Resources help) {
		Assert.notNull(listener);
		this.listener = listener;
		this.properties = properties;
		this.help = help;

		// reset runs before show, so each presenter gets the trigger id before the user sees it.
		dialog.reset(triggerId);
		dialog.show(this);
	}

	public void onSubmit(NewActionDialog dialog) {
		try {
			// If the presenter throws ContextNotAvailableException, control jumps to the catch
			// before hide, so the dialog stays visible for correction and the listener is not told
			// anything.
			ActionContext context = dialog.getSelectedPresenter().getActionContext();
			dialog.hide();
			// The dialog is disposed before the listener hears of the result, so the listener's
			// work happens with the dialog already closed.
			listener.onCompleted(this, context);
		} catch (ActionPresenter.ContextNotAvailableException e) {
			messageController.showInputError(this, e.getMessage());
		}
	}

	public void onCancel(NewActionDialog dialog) {
		dialog.hide();
		listener.onCancelled(this);
	}

	public void onAddVariable(NewActionDialog dialog) {
		// The chosen value returns through onCompleted(TriggerController, String) and is inserted
		// into the dialog.
		eventPropertiesPresenter.start(this, properties, help);
	}

	public void onAddFunction(NewActionDialog dialog) {
		functionPresenter.start(this);
	}

	public void onHelp(NewActionDialog dialog) {
		dialog.getSelectedPresenter().showHelp();
	}

	/**
	 * Nothing follows an error message; the dialog is still open, and the user can edit and submit
	 * again or cancel.
	 */
	public void onInputErrorShown(NewActionMessageController messageController) {
	}

	public void onCompleted(TriggerController controller, String value) {
		// Both onCompleted overloads do the same thing: the value is wrapped, then inserted into
		// the text component focused before the add button was pressed.
		dialog.setVariable(TextReplacements.wrapPattern(value));
	}

	/**
	 * A cancelled picker leaves the dialog unchanged.
	 */
	public void onCancelled(TriggerController controller) {
	}

	public void onCompleted(TriggerDialogPresenter presenter, String value) {
		dialog.setVariable(TextReplacements.wrapPattern(value));
	}

	public void onCancelled(TriggerDialogPresenter presenter) {
	}

	/**
	 * Receives the outcome of one start call: either onCompleted with the chosen context, or
	 * onCancelled.
	 */
	public interface Listener {

		void onCompleted(NewActionController controller, ActionContext context);

		void onCancelled(NewActionController controller);
	}
}
