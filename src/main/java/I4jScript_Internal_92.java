/*
 * Internal class for conditions on InstallActions
 */
public class I4jScript_Internal_92 extends com.install4j.runtime.installer.helper.Script {
    /**
     * Answers the condition by reading the boolean installer variable "server.installed" from the
     * given context, so this script's result rests on that one variable.
     */
    private boolean eval(com.install4j.api.context.InstallerContext context, com.install4j.api.actions.InstallAction action) throws Exception {
        return context.getBooleanVariable("server.installed") ;
    }

    /**
     * Casts parameters[0] to the context and parameters[1] to the action, then boxes the boolean
     * through PrimitiveWrapper; an array too short or holding other types throws.
     */
    protected Object evaluate(Object[] parameters) throws Exception {
        return com.install4j.runtime.util.PrimitiveWrapper.wrap(eval((com.install4j.api.context.InstallerContext)parameters[0], (com.install4j.api.actions.InstallAction)parameters[1]));
    }
}
