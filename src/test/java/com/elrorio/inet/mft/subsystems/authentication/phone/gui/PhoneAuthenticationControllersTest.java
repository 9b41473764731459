package com.elrorio.inet.mft.subsystems.authentication.phone.gui;

import com.elrorio.inet.mft.PhoneAuthenticationSubview;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor.PFServiceDescriptor;
import com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor.gui.PhoneFactorController;
import com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor.gui.PhoneFactorView;
import com.elrorio.util.CancellationException;
import com.elrorio.util.gui.tools.longtask.LongTaskView;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

/** The phone authentication tab's controller over its subviews, and the phone service subview's controller. */
public class PhoneAuthenticationControllersTest {

    /** A subview that takes the descriptors of one class. */
    private static class Subview implements PhoneAuthenticationSubview {
        final String name;
        final Class<?> accepted;
        ServiceDescriptor submitted;

        Subview(String name, Class<?> accepted) {
            this.name = name;
            this.accepted = accepted;
        }

        public String getName() { return name; }
        /**
         * isInstance is false for null, so no subview takes a null descriptor.
         */
        public boolean init(ServiceDescriptor descriptor) { return accepted.isInstance(descriptor); }
        public ServiceDescriptor submit(com.elrorio.util.event.EventContext context, String name, ServiceDescriptor descriptor) throws SubviewException {
            if (submitted == null) throw new SubviewException("rejected");
            return submitted;
        }
    }

    /**
     * Every selectSubview call is recorded, so a test can check that a subview was shown exactly
     * once.
     */
    private static class View implements PhoneAuthenticationView {
        final PhoneAuthenticationSubview[] subviews;
        final List<String> selected = new ArrayList<String>();
        ServiceDescriptor descriptor;
        String subviewName;

        View(PhoneAuthenticationSubview... subviews) { this.subviews = subviews; }
        public PhoneAuthenticationSubview[] getSubviews() { return subviews; }
        public void selectSubview(String name) { selected.add(name); }
        public ServiceDescriptor getDescriptor() { return descriptor; }
        public void setDescriptor(ServiceDescriptor descriptor) { this.descriptor = descriptor; }
        public String getSubviewName() { return subviewName; }
        public void setSubviewName(String name) { subviewName = name; }
    }

    @Test
    public void theSubviewThatTakesTheDomainsDescriptorIsShownAndASubmissionReplacesIt() {
        // No object is an instance of Void, so this subview never takes a descriptor.
        Subview none = new Subview("none", Void.class);
        Subview factor = new Subview("phone", PFServiceDescriptor.class);
        View view = new View(none, factor);
        PhoneAuthenticationController controller = new PhoneAuthenticationController(new com.elrorio.util.event.CommonEventContext(), "domain");
        PFServiceDescriptor current = new PFServiceDescriptor("/licence", "pw", false);

        // Only "phone" accepts the descriptor. The descriptor is kept as given, and that subview
        // is selected once.
        controller.applyDescriptor(view, current);
        assertSame(current, view.getDescriptor());
        assertEquals("phone", view.getSubviewName());
        assertEquals(List.of("phone"), view.selected);

        // none has nothing to submit, so its submit throws. The view must keep the old descriptor
        // and subview name.
        controller.submitSubview(view, none);   // the subview refuses: nothing changes
        assertSame(current, view.getDescriptor());
        assertEquals("phone", view.getSubviewName());

        PFServiceDescriptor changed = new PFServiceDescriptor("/licence", "pw2", true);
        factor.submitted = changed;
        // An accepted submission replaces the view's descriptor with the one the subview returned.
        controller.submitSubview(view, factor);
        assertSame(changed, view.getDescriptor());
    }

    private static class FactorView implements PhoneFactorView {
        /**
         * Fields start empty rather than null, so the checks below see blank input.
         */
        String userName = "", password = "", confirm = "";
        boolean international;
        final List<String> errors = new ArrayList<String>();

        public String getUserName() { return userName; }
        public void setUserName(String userName) { this.userName = userName; }
        public String getPassword() { return password; }
        public void setPassword(String password) { this.password = password; }
        public String getConfirmPassword() { return confirm; }
        public void setConfirmPassword(String confirmPassword) { confirm = confirmPassword; }
        public boolean isInternationalCallsAllowed() { return international; }
        public void setInternationalCallsAllowed(boolean allowed) { international = allowed; }
        public void showUserNameError() { errors.add("user"); }
        public void showPasswordError() { errors.add("password"); }
        public void showConfirmError() { errors.add("confirm"); }
        /**
         * Browsing always behaves as if the user cancelled.
         */
        public String browseDirectory() throws CancellationException { throw new CancellationException(); }
        public LongTaskView getProgressView() { return null; }
    }

    @Test
    public void thePhoneServiceSubviewShowsOnlyItsOwnDescriptor() {
        PhoneFactorController controller = new PhoneFactorController();
        FactorView view = new FactorView();
        // A null descriptor is not the subview's own, so populateView reports false.
        assertFalse(controller.populateView(view, null));
        assertTrue(controller.populateView(view, new PFServiceDescriptor("/licence", "pw", true)));
        assertEquals("/licence", view.userName);
        // The stored password also fills the confirm field.
        assertEquals("pw", view.confirm);
        assertTrue(view.international);
    }

    @Test
    public void thePhoneServiceSubviewRefusesMissingOrMismatchedFields() {
        PhoneFactorController controller = new PhoneFactorController();
        // Each case gives user name, password and confirm, then the single error expected. An
        // empty password with an empty confirm reports only the password error.
        String[][] cases = {{"", "pw", "pw", "user"}, {"/licence", "", "", "password"}, {"/licence", "pw", "other", "confirm"}};
        for (String[] c : cases) {
            FactorView view = new FactorView();
            view.userName = c[0];
            view.password = c[1];
            view.confirm = c[2];
            try {
                // Any exception counts as the refusal. What is checked is which errors were shown.
                controller.submitDescriptor(view, null, "domain", null);
                fail("submitted " + c[3]);
            } catch (Exception refused) {
                // Exactly one error per case, so one bad field does not also raise another field's
                // error.
                assertEquals(List.of(c[3]), view.errors);
            }
        }
    }
}
