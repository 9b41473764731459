/*
 * Internal class for conditions on InstallActions
 */
public class I4jScript_Internal_96 extends com.install4j.runtime.installer.helper.Script {
    /**
     * Decides the condition by reading the boolean installer variable "manager.installed" from the
     * context passed in, as the other manager scripts also do.
     */
    private boolean eval(com.install4j.api.context.InstallerContext context, com.install4j.api.actions.InstallAction action) throws Exception {
        return context.getBooleanVariable("manager.installed") ;
    }

    /**
     * Pulls context from parameters[0] and action from parameters[1] by cast, calls eval, and
     * boxes its boolean; a wrong type or length throws instead.
     */
    protected Object evaluate(Object[] parameters) throws Exception {
        return com.install4j.runtime.util.PrimitiveWrapper.wrap(eval((com.install4j.api.context.InstallerContext)parameters[0], (com.install4j.api.actions.InstallAction)parameters[1]));
    }
}
