/*
 * Moves values between a PFServiceDescriptor and a PhoneFactorView, and turns a submitted view
 * into a new descriptor. populateView copies the descriptor's fields into the view.
 * submitDescriptor validates the view in a fixed order (user name, password, confirmation), builds
 * a new descriptor, and runs a ServiceUpdateCommand under the view's progress dialog. A validation
 * failure shows a field-specific message on the view and is rethrown. Any other Throwable is fired
 * as an ErrorEvent and rethrown wrapped. The controller keeps no fields, so one instance can serve
 * any view.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.ServiceUpdateCommand;
import com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor.PFServiceDescriptor;
import com.elrorio.util.CancellationException;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;

/**
 * Service subview controller.
 * 
 * This class is responsible for interacting with {@link ServiceDescriptor},
 * and service management commands.
 * 
 * @see ServiceDescriptor
 * @see ServiceUpdateCommand
 */
public class PhoneFactorController implements PhoneFactorActions {

    /**
     *  {@inheritDoc}
     */
    @Override
    public boolean populateView(
        PhoneFactorView view, ServiceDescriptor descriptor) {
        // The exact class is compared instead of using instanceof, so a subclass of
        // PFServiceDescriptor is rejected just like null. Returning false tells the caller the
        // panel could not be initialized.
        if (descriptor == null || PFServiceDescriptor.class != descriptor.getClass()) {
            return false;
        }
        PFServiceDescriptor pfServiceDescriptor = (PFServiceDescriptor)descriptor;
        // The user name field receives the descriptor's license directory. browseLicenseDirectory
        // fills the same field.
        view.setUserName(pfServiceDescriptor.getLicenseDirectory());
        view.setPassword(pfServiceDescriptor.getPassword());
        // Both password fields get the stored password, so an unchanged form passes the match
        // check in submitDescriptor.
        view.setConfirmPassword( pfServiceDescriptor.getPassword());
        view.setInternationalCallsAllowed(pfServiceDescriptor.isInternationalCallsAllowed());
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ServiceDescriptor submitDescriptor(PhoneFactorView view, EventContext ctx, String pathToXml, ServiceDescriptor serviceDescriptor) throws Exception {
        try {
            // Because of this order, an empty user name together with mismatched passwords reports
            // only the user name error. The update command is built only after all three checks
            // pass.
            checkServiceName(view);
            checkPassword(view);
            checkPasswordsMatch(view);
            PFServiceDescriptor serviceDescriptor1 = new PFServiceDescriptor(view.getUserName(), view.getPassword(), view.isInternationalCallsAllowed());
			ServiceUpdateCommand updateCommand = new ServiceUpdateCommand(ctx, pathToXml, serviceDescriptor, serviceDescriptor1, true);
            // By its contract, runWithView waits for the command to finish, and an error reported
            // by the command comes back as an exception. So the new descriptor is returned only
            // after a successful update.
            LongTaskCallable.runWithView(updateCommand, view.getProgressView());
            return serviceDescriptor1;
        }
        catch (ServiceNameException se) {
            // Validation exceptions are caught before the Throwable clause. Each one gets a
            // field-specific message and focus, and is rethrown unchanged instead of being fired
            // as an ErrorEvent.
            view.showUserNameError();
            throw se;
        }
        catch (PasswordEmptyException pe) {
            view.showPasswordError();
            throw pe;
        }
        catch (PasswordMismatchException pme) {
            view.showConfirmError();
            throw pme;
        }
        catch (Throwable x) {
            // Any other failure, including one from the update command, is reported through an
            // ErrorEvent on the context. It is then rethrown wrapped in a plain Exception, which
            // the panel's submit wraps again in SubviewException.
            new ErrorEvent(ctx, x, true).fire();
            throw new Exception(x);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void browseLicenseDirectory(PhoneFactorView view) {
        String licenseTo;
        try {
            // A cancelled directory dialog throws CancellationException, which is swallowed, so
            // the user name field keeps its previous value.
            licenseTo = view.browseDirectory();
            view.setUserName(licenseTo);
        }
        catch (CancellationException ignored) {
        }
    }

    private void checkServiceName(PhoneFactorView view)
        throws ServiceNameException {
        // Only zero length is rejected, so a name made only of spaces passes.
        if (view.getUserName().length() == 0) {
            throw new ServiceNameException(null);
        }
    }

    private void checkPassword(PhoneFactorView view)
        throws PasswordEmptyException {
        if (view.getPassword().length() == 0) {
            throw new PasswordEmptyException(null);
        }
    }

    private void checkPasswordsMatch(PhoneFactorView view)
        throws PasswordMismatchException {
        // The two fields are compared as Strings with equals, so the match must be exact and
        // case-sensitive.
        if (!view.getPassword().equals(view.getConfirmPassword())) {
            throw new PasswordMismatchException(null);
        }
    }

}
