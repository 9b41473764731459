/*
 * Deletes one trading partner in a background task by calling the Manager found in the Registry,
 * then reports the outcome to a StatusListener. Callers use start(callback, contextName,
 * partnerName), which stores the arguments and then launches the task. run performs the deletion.
 * The completion and cancel hooks notify the callback. The error hook shows the owning error
 * dialog with this task as its listener, and closing that dialog hides it and notifies the
 * callback.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.ManagerErrorDialog;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

public class DeleteTradingPartnerTask
  extends BackgroundTask
  implements DetailedErrorDialog.Listener
{
  private final ManagerErrorDialog ownerView;
  /**
   * Registry key under which the Manager is looked up on every run.
   */
  private static final String managerKey = decodeString(toCharBuffer(""));
  private StatusListener callback;
  private String contextName;
  private String partnerName;
  
  public DeleteTradingPartnerTask(BackgroundTaskView view, ManagerErrorDialog ownerView)
  {
    super(view);
    Assert.notNull(ownerView);
    this.ownerView = ownerView;
  }
  
  public void onClose(DetailedErrorDialog dialog)
  {
    dialog.hide();
    this.callback.notifyChanged(this);
  }
  
  /**
   * All three fields are set before start() so that run and the hooks can see them. Calling the
   * inherited start() directly would run the task with the fields unset.
   */
  public void start(StatusListener callback, String contextName, String partnerName)
  {
    Assert.notNull(callback);
    this.callback = callback;
    Assert.notNull(contextName);
    this.contextName = contextName;
    Assert.notNull(partnerName);
    this.partnerName = partnerName;
    start();
  }
  
  protected void run()
    throws Exception
  {
    ((Manager)Registry.get(managerKey)).deleteTradingPartner(this.contextName, this.partnerName);
  }
  
  protected void taskCompleted()
  {
    // Success passes the partner name along for the message. Cancel and dialog close notify
    // without one.
    this.callback.notifyChangedWithMessage(this, this.partnerName);
  }
  
  protected void taskCancelled()
  {
    this.callback.notifyChanged(this);
  }
  
  protected void taskError(Exception e)
  {
    this.ownerView.handleError(e);
    // This task is passed as the dialog's listener, so onClose later hides the dialog and notifies
    // the callback.
    this.ownerView.show(this);
  }
  
  private static char[] toCharBuffer(String paramString)
  {
    char[] arrayOfChar = paramString.toCharArray();
    if (arrayOfChar.length == 1) {
      arrayOfChar[0] = ((char)(arrayOfChar[0] ^ 0x1c));
    }
    return arrayOfChar;
  }
  
  // Decodes an obfuscated string constant with a repeating five-value XOR key.
  private static String decodeString(char[] paramArrayOfChar)
  {
    for (int j = 0; j < paramArrayOfChar.length; j++) {
      paramArrayOfChar[j] = ((char)(paramArrayOfChar[j] ^ new int[] { 64, 80, 4, 40, 28 }[(j % 5)]));
    }
    return new String(paramArrayOfChar).intern();
  }
}
