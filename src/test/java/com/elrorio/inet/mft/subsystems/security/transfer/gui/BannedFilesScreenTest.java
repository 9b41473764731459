package com.elrorio.inet.mft.subsystems.security.transfer.gui;

import com.elrorio.inet.mft.FileOperationRule;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.event.CommonEventContext;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * A domain's banned files screen, as the domain's view makes it, and the dialog that asks for a new rule: each builds
 * its Resources under an empty hidden name, so each stops there before a window opens. A submitted rule needs a
 * pattern that compiles and a scope, which the controller checks before it looks at the screen's rules.
 */
public class BannedFilesScreenTest {

    /**
     * Records each error and the hide in order, so the test can tell which check stopped a submit.
     */
    private static class Form implements RegularExpressionRuleForm {
        String pattern;
        FileOperationRule.Scope[] scopes;
        final List<String> shown = new ArrayList<String>();

        public void show(Listener listener) {}
        public void hide() { shown.add("hidden"); }
        public void showBadPatternError(String message) { shown.add(message); }
        public void showBadScopeError() { shown.add("no scope"); }
        public void showAlreadyContainsError() { shown.add("already there"); }
        public String getPattern() { return pattern; }
        public FileOperationRule.Scope[] getScopes() { return scopes; }
    }

    @Test
    public void theScreenAndTheRuleDialogStop() {
        assertStops(() -> new BannedFilesPanel());
        assertStops(() -> new RegularExpressionRuleDialog(null));
    }

    @Test
    public void aRuleNeedsAPatternThatCompilesAndAScope() {
        BannedFilesController controller =
                new BannedFilesController(new CommonEventContext(), new DomainDescriptor("domain", ""));
        Form form = new Form();
        // "*.exe" is a glob, not a regular expression: the leading "*" has nothing to repeat, so
        // it does not compile.
        form.pattern = "*.exe";
        form.scopes = new FileOperationRule.Scope[] {FileOperationRule.Scope.File};
        controller.onSubmit(form);
        form.pattern = ".*\\.exe";
        // A pattern that compiles with no scope selected is refused for the scope.
        form.scopes = new FileOperationRule.Scope[0];
        controller.onSubmit(form);
        // Neither submit hides the form or reaches the duplicate check. The pattern error is shown
        // with the compiler's own message.
        assertEquals(List.of(compileError("*.exe"), "no scope"), form.shown);
    }

    /**
     * Returns Pattern's own message for the pattern, or null if it compiles, so the expectation
     * matches the controller's text exactly.
     */
    private static String compileError(String pattern) {
        try {
            Pattern.compile(pattern);
            return null;
        } catch (PatternSyntaxException e) {
            return e.getMessage();
        }
    }

    private static void assertStops(Runnable job) {
        try {
            job.run();
            fail("the job went past its empty Resources name");
        } catch (IllegalArgumentException expected) {
            // Frame 2 is two calls above the throw, so the exception must come from a call made
            // inside Resources and not from the screen's own code.
            assertTrue(expected.getStackTrace()[2].getClassName().equals("com.elrorio.util.Resources"));
        }
    }
}
