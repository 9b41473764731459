/*
 * Holds the configuration of one action inside a trigger: the action's class and a map from
 * parameter name to string value. When built from an action instance, it finds that class's public
 * one-argument setters by reflection. It seeds the map with each setter name minus the "set"
 * prefix, mapped to null. The copy constructor takes the class and a map produced by
 * CollectionTools.copy.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.functor.UnaryProcedure;
import com.elrorio.util.reflection.IsPublicMethod;
import com.elrorio.util.reflection.MethodFinder;
import com.elrorio.util.reflection.MethodParameterCountEqual;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Map;

@SuppressObfuscation
public class ActionContext {

    /**
     * Length of the "set" prefix; for example, setTargetPath becomes the key TargetPath, keeping
     * its case.
     */
    private static final int SET_PREFIX_LENGTH = 3;
    private Class actionClass;
    private Map<String, String> parametersMap;

    /**
     * Leaves actionClass null until setActionClass is called, so toString returns an empty string.
     */
    public ActionContext() {
        this.actionClass = null;
        this.parametersMap = CollectionTools.newMap();
    }

    /**
     * Keys come from the runtime class, so setters declared in subclasses are included.
     */
    public ActionContext(AbstractAction action) {
        this.actionClass = action.getClass();
        this.parametersMap = CollectionTools.newMap();
        this.createParametersKeys(action);
    }

    public ActionContext(ActionContext context) {
        this.actionClass = context.actionClass;
        this.parametersMap = CollectionTools.copy(context.parametersMap);
    }

    public Class getActionClass() {
        return actionClass;
    }

    public void setActionClass(Class actionClass) {
        Assert.notNull(actionClass);
        this.actionClass = actionClass;
    }

    public Map<String, String> getParametersMap() {
        return parametersMap;
    }

    /**
     * Stores the given map itself with no null check, unlike setActionClass, so the caller's later
     * changes to it are visible here.
     */
    public void setParametersMap(Map<String, String> parametersMap) {
        this.parametersMap = parametersMap;
    }

    /**
     * Overwrites any earlier value; the name does not have to be one of the seeded setter keys.
     */
    public void setParameter(String parameterName, String parameterValue) {
        this.parametersMap.put(parameterName, parameterValue);
    }

    public String getParameter(String parameterName) {
        return this.parametersMap.get(parameterName);
    }

    /**
     * Includes seeded parameters whose value is still null.
     */
    public String[] getParameters() {
        final Collection collection = this.parametersMap.keySet();
        return (String[]) collection.toArray(new String[collection.size()]);
    }

    public String toString() {
        return (actionClass != null) ? actionClass.getName() : "";
    }

    /**
     * Narrows the setters returned by findSetters to public methods with exactly one parameter.
     */
    private void createParametersKeys(AbstractAction action) {
        Algorithms.forEach(MethodFinder.findSetters(action.getClass(), new IsPublicMethod()
                .and(new MethodParameterCountEqual(1))), new Initializer());
    }

    private class Initializer extends UnaryProcedure<Method> {

        /**
         * Assumes the method name has at least three characters; a null value marks a parameter
         * that is known but not yet set.
         */
        public void evaluate(Method m) {
            String name = m.getName().substring(SET_PREFIX_LENGTH);
            parametersMap.put(name, null);
        }

    }

}
