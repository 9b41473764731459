/*
 * Receives ExpressionTrigger's outcome: the condition string on success, or a cancellation notice.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.triggers;

public interface TriggerCompletionListener
{

    public abstract void onCompleted(ExpressionTrigger expressiontrigger, String result);

    public abstract void onCancelled(ExpressionTrigger expressiontrigger);
}
