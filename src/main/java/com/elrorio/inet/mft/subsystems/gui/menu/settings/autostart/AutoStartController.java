/*
 * Drives the autostart settings step between an AutoStartPanel, a DomainsAutoStartTask and a
 * SettingsStepListener. attach must be called first: it stores the listener, loads the
 * DomainsAutoStart object from Registry, pushes it into the view and only then reports
 * stepAttached. save runs the task on the domains object the view holds, with this controller as
 * the task's callback. The task's completion and cancellation callbacks, like open and close,
 * report back to the stored listener.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.autostart;

import com.elrorio.inet.mft.DomainsAutoStart;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.IndeterminateProgressDialog;
import com.elrorio.inet.mft.subsystems.gui.ManagerErrorDialog;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.SettingsStep;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.SettingsStepListener;
import com.elrorio.inet.mft.subsystems.gui.operation.DomainsAutoStartListener;
import com.elrorio.inet.mft.subsystems.gui.operation.DomainsAutoStartTask;
import com.elrorio.util.Assert;

import java.awt.Component;

public class AutoStartController implements SettingsStep, DomainsAutoStartListener {

    private final AutoStartPanel view;
    /**
     * The task that applies the domain settings; it calls back onCompleted or onCancelled on this
     * controller.
     */
    private final DomainsAutoStartTask operations;

    /**
     * Null until attach; open, close and the task callbacks dereference it.
     */
    private SettingsStepListener listener;

    /**
     * The view stores this same reference in setDomains and writes every toggle into it through
     * set, so save hands the task the object loaded here.
     */
    private DomainsAutoStart domains;


    /**
     * Wires a task whose progress and error dialogs are tied to the given parent component.
     */
    public static AutoStartController create(final Component parent, AutoStartPanel view) {
        return new AutoStartController(
            view,
            new DomainsAutoStartTask(
                new IndeterminateProgressDialog(parent, true),
                new ManagerErrorDialog(parent)
            )
        );
    }

    /**
     * Both arguments are checked with Assert.notNull before being stored.
     */
    public AutoStartController(AutoStartPanel view, DomainsAutoStartTask operations) {
        Assert.notNull(view);
        this.view = view;

        Assert.notNull(operations);
        this.operations = operations;
    }

    /**
     * The order matters: the view is filled before stepAttached, so the listener sees a populated
     * panel.
     */
    public void attach(SettingsStepListener listener) {
        Assert.notNull(listener);
        this.listener = listener;

        loadDomains();
        refreshView();

        this.listener.stepAttached(this);
    }

    public void open() {
        listener.stepAccepted(this);
    }

    /**
     * view.getDomains is null until attach has called setDomains.
     */
    public void save() {
        operations.execute(this, view.getDomains());
    }

    public void close() {
        listener.stepClosed(this);
    }

    public void onCompleted(DomainsAutoStartTask operation) {
        listener.stepOpened(this);
    }

    public void onCancelled(DomainsAutoStartTask operation) {
        listener.stepSaved(this);
    }

    /**
     * The Registry value under registryKey must be a DomainsAutoStart, or the cast throws
     * ClassCastException.
     */
    private void loadDomains() {
        domains = (DomainsAutoStart) Registry.get(registryKey);
    }

    private void refreshView() {
        view.setDomains(domains);
    }

    // XORs each char with a five-key cycle to recover the string constant
    private static String unmaskToString(final char[] encoded){
       // The array is overwritten in place; keys for positions 3 and 4 are both 113.
       for(int i = 0, size = encoded.length; i < size; i++){
           final int key;
           switch(i % 5){
               case 0:
                   key = 53;
                   break;
               case 1:
                   key = 29;
                   break;
               case 2:
                   key = 95;
                   break;
               case 3:
                   key = 113;
                   break;
               default:
                   key = 113;
                   break;
           }
           encoded[i] = (char)(encoded[i] ^ key);
       }
       return new String(encoded).intern();
   }
   /**
    * Only a one-character input is pre-XORed with 0x71; others are returned unchanged.
    */
   private static char[] toMaskedChars(final String string){
       final char[] chars = string.toCharArray();
       if(chars.length == 1){
           chars[0] = (char)(chars[0] ^ 0x71);
       }
       return chars;
   }

   /**
    * Computed once at class initialization and used only as the Registry lookup key.
    */
   private static final String registryKey = unmaskToString(toMaskedChars(""));
}
