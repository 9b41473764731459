/*
 * Defines the contract for one configurable workflow step. It covers editor metadata (a
 * description, help and examples per property, and property descriptors) and a logging flag. It
 * also covers the wiring for the event context map and the file store, and execute, which reports
 * its outcome through isSuccess and getResultMessage. ActionException carries the failing Action,
 * so a handler can read its trigger name, error message and result.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.vfs.VirtualFileStore;
import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.reflection.PropertyDescriptor;

import java.util.Map;

@SuppressObfuscation
public interface Action {

    String getDescription();

    String getPropertyDescription(String property);

    String getPropertyExample(String property);

    PropertyDescriptor[] getPropertyDescriptors();

    boolean isLogAction();

    void setLogAction(boolean isLogAction);

    String getTriggerName();

    String getTriggerErrorMessage();

    String getResultMessage();

    boolean isSuccess();

    void setEventContext(Map<String, Object> context);

    void setOperationService(VirtualFileStore service);

    /**
     * A failure is reported by throwing ActionException; AbstractAction sets success and the
     * result message before it throws.
     */
    void execute(EventContext domain, String triggerName) throws ActionException;

    @SuppressObfuscation
    class ActionException extends Exception {

        private final Action action;

        public ActionException(Action action) {
            this.action = action;
        }

        public ActionException(String message, Action action) {
            super(message);
            this.action = action;
        }

        public ActionException(String message, Throwable cause, Action action) {
            super(message, cause);
            this.action = action;
        }

        public ActionException(Throwable cause, Action action) {
            super(cause);
            this.action = action;
        }

        public Action getAction() {
            return this.action;
        }

    }

}
