/*
 * Internal class for conditions on InstallActions
 */
public class I4jScript_Internal_99 extends com.install4j.runtime.installer.helper.Script {
    /**
     * Answers the condition with the boolean installer variable "server.installed" read from the
     * given context at the moment the check is made.
     */
    private boolean eval(com.install4j.api.context.InstallerContext context, com.install4j.api.actions.InstallAction action) throws Exception {
        return context.getBooleanVariable("server.installed") ;
    }

    /**
     * Casts parameters[0] to context and parameters[1] to action, calls eval, and returns the
     * result wrapped by PrimitiveWrapper; wrong types or lengths throw.
     */
    protected Object evaluate(Object[] parameters) throws Exception {
        return com.install4j.runtime.util.PrimitiveWrapper.wrap(eval((com.install4j.api.context.InstallerContext)parameters[0], (com.install4j.api.actions.InstallAction)parameters[1]));
    }
}
