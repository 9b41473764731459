/*
 * Callback receiving the credentials dialog when the user confirms, cancels or closes it.
 */
package com.elrorio.inet.mft.management.client.gui.domain.resources.panels;

public interface ResourceCredentialsListener
{

    public abstract void onConfirm(ResourceCredentialsDialog dialog);

    public abstract void onCancel(ResourceCredentialsDialog dialog);
}
