/*
 * A modal dialog that wraps a ConnectionSettingsPanel and exposes its four values through
 * SettingsAccessor. The panel reports through StatusDialogListener, which calls fireAccepted or
 * fireDismissed. Those forward to the TaskListener passed to show, and do nothing if show was
 * never called. Because the dialog is modal, show blocks until the dialog is hidden. Closing the
 * window does nothing by itself; handling a close is left to the attached WindowCloseListener.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.util.Resources;
import com.elrorio.util.gui.tools.UITools;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JDialog;

public class StatusDialog
  implements SettingsAccessor
{
  /**
   * The resource bundle name is this class's package name plus encodedStrings[1]. Static
   * initialization finishes before any instance exists, so the array is already filled when this
   * initializer runs.
   */
  private final Resources resources = new Resources(getClass().getPackage().getName() + StatusDialog.encodedStrings[1]);
  private final JDialog dialog;
  private final ConnectionSettingsPanel panel;
  /**
   * Null until show is called, and replaced on every call to show.
   */
  private TaskListener callback;
  private static final Dimension DIALOG_SIZE = new Dimension(470, 300);
  private static final String[] encodedStrings = { decodeString(toCharBuffer("")), decodeString(toCharBuffer("")) };
  
  public StatusDialog(Component paramComponent)
  {
    this.dialog = UITools.createDialog(paramComponent);
    this.panel = new ConnectionSettingsPanel(new StatusDialogListener(this));
    initialize();
  }
  
  public String getFirstValue()
  {
    return this.panel.getFirstValue();
  }
  
  public void setFirstValue(String paramString)
  {
    this.panel.setFirstValue(paramString);
  }
  
  public String getSecondValue()
  {
    return this.panel.getSecondValue();
  }
  
  public void setSecondValue(String paramString)
  {
    this.panel.setSecondValue(paramString);
  }
  
  public String getThirdValue()
  {
    return this.panel.getThirdValue();
  }
  
  public void setThirdValue(String paramString)
  {
    this.panel.setThirdValue(paramString);
  }
  
  public String getFourthValue()
  {
    return this.panel.getFourthValue();
  }
  
  public void setFourthValue(String paramString)
  {
    this.panel.setFourthValue(paramString);
  }
  
  public void setAll(String... paramVarArgs)
  {
    this.panel.setAll(paramVarArgs);
  }
  
  public void show(TaskListener paramTaskListener)
  {
    this.callback = paramTaskListener;
    this.dialog.setVisible(true);
  }
  
  public void hide()
  {
    this.dialog.setVisible(false);
    // Besides hiding the dialog, this disposes it and releases the window's native resources.
    this.dialog.dispose();
  }
  
  private void initialize()
  {
    attachWindowListener();
    configureDialog();
    applyTitle();
  }
  
  private void attachWindowListener()
  {
    this.dialog.addWindowListener(new WindowCloseListener(this));
  }
  
  private void configureDialog()
  {
    this.dialog.setContentPane(this.panel);
    this.dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    this.dialog.setModal(true);
    this.dialog.setSize(DIALOG_SIZE);
    // Centred on the parent given to UITools.createDialog. This comes after setSize so that
    // centring uses the final size.
    this.dialog.setLocationRelativeTo(this.dialog.getParent());
  }
  
  private void applyTitle()
  {
    this.dialog.setTitle(this.resources.getString(encodedStrings[0]));
  }
  
  final void fireAccepted()
  {
    if (this.callback != null) {
      this.callback.onTaskStarted(this);
    }
  }
  
  final void fireDismissed()
  {
    if (this.callback != null) {
      this.callback.onTaskStopped(this);
    }
  }
  
  /**
   * Cancelling reports a dismissal, exactly as when the panel completes.
   */
  public void cancel()
  {
    fireDismissed();
  }
  
  private static char[] toCharBuffer(String paramString)
  {
    char[] arrayOfChar = paramString.toCharArray();
    if (arrayOfChar.length == 1) {
      arrayOfChar[0] = ((char)(arrayOfChar[0] ^ 0x4));
    }
    return arrayOfChar;
  }
  
  // Decodes an obfuscated string constant with a repeating five-value XOR key.
  private static String decodeString(char[] paramArrayOfChar)
  {
    for (int j = 0; j < paramArrayOfChar.length; j++) {
      paramArrayOfChar[j] = ((char)(paramArrayOfChar[j] ^ new int[] { 6, 67, 46, 126, 4 }[(j % 5)]));
    }
    return new String(paramArrayOfChar).intern();
  }
}
