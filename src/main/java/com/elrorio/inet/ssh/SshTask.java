/*
 * Drives one step of a scripted SSH exchange: it waits for a start prompt in the session output,
 * sends a command, and collects output until an end prompt appears. Tasks form a doubly linked
 * chain inside a script and act as SSH listeners. An ACTIVE task watches for its start prompt and
 * runs only once its previous task is COMPLETE, while a RUNNING task collects the response.
 * Running a task activates and registers the next one before the command is written, so the next
 * task sees the same output. A monitor thread started on RUNNING cancels the task, and the rest of
 * the chain, when the end prompt does not arrive in time.
 */
package com.elrorio.inet.ssh;

import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SshTask extends SshAdapter implements Serializable {

  private SshScript script = null;
  /**
   * Package-visible links of the chain; execute activates nextTask, and dataReceived checks
   * previousTask before starting.
   */
  SshTask nextTask = null;
  SshTask previousTask = null;

  private String startPrompt;
  private String command;
  private String endPrompt;
  /**
   * startBuffer holds output seen while waiting for the start prompt and responseBuffer holds
   * output while RUNNING; both are emptied after a match.
   */
  private StringBuffer startBuffer = new StringBuffer();
  private StringBuffer responseBuffer = new StringBuffer();
  /**
   * Set only when the end prompt matches; until then getResponse returns the partial
   * responseBuffer.
   */
  private String response = null;

  /**
   * Lifecycle is PENDING, then ACTIVE once the previous task runs, RUNNING after the command is
   * sent, and COMPLETE on end prompt, cancel, timeout, or at once when there is no command.
   */
  public static final int PENDING = 0;
  public static final int ACTIVE = 1;
  public static final int RUNNING = 2;
  public static final int COMPLETE = 3;

  private int status = PENDING;

  private String name;
  private String terminator = "\n";

  /**
   * Milliseconds, so 120000 is two minutes; the monitor compares endPromptTimeout against its
   * elapsed count.
   */
  private long endPromptTimeout = 120000;
  private long startPromptTimeout = 120000;

  private boolean startPromptRegex = false;
  private boolean endPromptRegex = false;
  private Pattern startPromptPattern = null;
  private Pattern endPromptPattern = null;

  private boolean timedOut = false;
  private boolean debug = false;

  private PrintStream debugStream = System.out;
  /**
   * Regex prompts are searched only in the last this-many characters of a buffer, so with 20 a
   * match must lie inside the final 20 characters received.
   */
  private int regexMatchLength = 20;
  private String characterSet = null;
  private SshTaskMonitor monitor;

  public SshTask(String name, String startPrompt, String command, String endPrompt) {
    this(startPrompt, command, endPrompt);
    this.name = name;
  }

  public SshTask(String startPrompt, String command, String endPrompt) {
    // Only the end prompt is required; with a null start prompt dataReceived never starts the task
    // itself, and with a null command execute marks it COMPLETE at once.
    if (endPrompt == null) {
      throw new IllegalArgumentException(strings[6]);
    } else {
      this.startPrompt = startPrompt;
      this.command = command;
      this.endPrompt = endPrompt;
    }
  }

  public SshTask getNextTask() {
    return nextTask;
  }

  public SshTask getPreviousTask() {
    return previousTask;
  }

  protected void setScript(SshScript script) {
    this.script = script;
  }

  public SshScript getScript() {
    return script;
  }

  private void debugLog(String message) {
    if (debug) {
      debugStream.println(message);
    }
  }

  public void setDebug(boolean debug) {
    this.debug = debug;
  }

  public void setDebugStream(PrintStream stream) {
    debugStream = stream;
  }

  public PrintStream getDebugStream() {
    return debugStream;
  }

  public boolean getDebug() {
    return debug;
  }

  public void dataReceived(SshDataReceivedEvent event) {

    // Takes the task's lock, which execute and getResponse also take, so their buffer and status
    // work does not interleave with this handler.
    synchronized (this) {
      if (isActive() && startPrompt != null) {

        // The buffer grows across events because a prompt can be split over several data chunks;
        // only its tail is tested.
        startBuffer.append(event.getData());
        if (startPromptRegex) {
          Matcher matcher = startPromptPattern.matcher(lastChars(startBuffer, regexMatchLength));
          if (matcher.find()) {
            debugLog(strings[1] + startPrompt + strings[3] + getName() + "" + strings[5] + startBuffer.toString()
                + "");
            // The task waits for its predecessor: if that task is not COMPLETE the buffer is kept
            // and the test repeats on the next data event, while a task with no predecessor starts
            // at once.
            if (previousTask != null) {
              if (previousTask.isComplete()) {
                execute();
                clearBuffer(startBuffer);
              }
            } else {
              execute();
              clearBuffer(startBuffer);
            }
          }
        } else if (lastChars(startBuffer, startPrompt.length()).endsWith(startPrompt)) {
          debugLog(strings[0] + startPrompt + strings[3] + getName() + "" + strings[5] + startBuffer.toString()
              + "");
          if (previousTask != null) {
            if (previousTask.isComplete()) {
              execute();
              clearBuffer(startBuffer);
            }
          } else {
            execute();
            clearBuffer(startBuffer);
          }
        }
      } else if (isRunning()) {
        responseBuffer.append(event.getData());
        if (endPromptRegex) {
          Matcher matcher = endPromptPattern.matcher(lastChars(responseBuffer, regexMatchLength));
          if (matcher.find()) {
            debugLog(strings[2] + endPrompt + strings[3] + getName() + "" + strings[5]
                + responseBuffer.toString() + "");
            // Order matters: setStatus fires the task-end event and lets the monitor loop end, the
            // listener is removed so later output is ignored, and the full text is saved before
            // the buffer is emptied.
            setStatus(COMPLETE);
            script.ssh.removeSshListener(this);
            response = responseBuffer.toString();
            clearBuffer(responseBuffer);
          }
        } else if (lastChars(responseBuffer, endPrompt.length()).endsWith(endPrompt)) {
          debugLog(strings[4] + endPrompt + strings[3] + getName() + "" + strings[5] + responseBuffer.toString()
              + "");
          setStatus(COMPLETE);
          script.ssh.removeSshListener(this);
          response = responseBuffer.toString();
          clearBuffer(responseBuffer);
        }
      }
    }
  }

  /**
   * Returns the last length characters, or the whole buffer when it is shorter; for a buffer
   * "host$ " and length 2 the result is "$ ".
   */
  private String lastChars(StringBuffer buffer, int length) {

    int bufferLength = buffer.length();

    return length > bufferLength ? buffer.toString() : buffer.substring(bufferLength - length);
  }

  private void clearBuffer(StringBuffer buffer) {
    buffer.setLength(0);
    buffer = null;
  }

  /**
   * Called when the start prompt is seen; the next task is made ACTIVE and added as a listener
   * before the command is written, so a start prompt printed after this command reaches it.
   */
  protected void execute() {

    debugLog(strings[18] + command + strings[3] +
        getName() + "");

    synchronized (this) {
      if (nextTask != null) {
        nextTask.setStatus(ACTIVE);
        script.ssh.addSshListener(nextTask);
      }

      if (command != null) {
        setStatus(RUNNING);

        OutputStream outputStream = script.ssh.getOutputStream();
        try {
          // Without a character set the platform default encoding is used; an unknown set name or
          // a write failure is reported through fireTaskFailed after the status is already
          // RUNNING.
          if (characterSet == null) {
            outputStream.write((command + terminator).getBytes());
          } else {
            outputStream.write((command + terminator).getBytes(characterSet));
          }
          outputStream.flush();
        } catch (Exception e) {
          script.fireTaskFailed(this, e);
        }
      } else {
        setStatus(COMPLETE);
      }

    }
  }

  /**
   * Marks the task COMPLETE, cancels every later task in the chain recursively, and interrupts the
   * monitor's sleep if a monitor was started.
   */
  public void cancel() {

    debugLog(strings[16] +
        getCommand() + strings[15]);

    setStatus(COMPLETE);

    if (nextTask != null) {
      nextTask.cancel();
    }

    if (monitor != null) {
      monitor.interrupt();
    }
  }

  public String getCommand() {
    return command;
  }

  public String getStartPrompt() {
    return startPrompt;
  }

  public String getEndPrompt() {
    return endPrompt;
  }

  public int getStatus() {
    return status;
  }

  /**
   * While the task is still running this returns the output collected so far.
   */
  public String getResponse() {

    debugLog(strings[19] +
        getName() + "");

    synchronized (this) {
      if (response != null) {
        return response;
      } else {
        return responseBuffer.toString();
      }
    }
  }

  /**
   * Entering RUNNING starts a new monitor thread and fires task start; entering COMPLETE fires
   * task end, including when reached through cancel.
   */
  protected void setStatus(int status) {

    this.status = status;

    debugLog(strings[8] +
        getName() + "" + strings[7] + getCommand() + strings[9] + getStatusString(status) + "");

    if (status == RUNNING) {
      monitor = new SshTaskMonitor(this);
      monitor.start();
      script.fireTaskStart(this);
    } else if (status == COMPLETE) {
      script.fireTaskEnd(this);
    }
  }

  public String getStatusString(int code) {

    // Codes outside the four states keep this default entry, the same one getName uses for an
    // unnamed task.
    String out = strings[11];

    switch (code) {

      case ACTIVE:
        out = strings[13];
        break;
      case PENDING:
        out = strings[10];
        break;
      case RUNNING:
        out = strings[12];
        break;
      case COMPLETE:
        out = strings[14];
        break;
    }
    return out;
  }

  public boolean isPending() {
    return status == PENDING;
  }

  public boolean isActive() {
    return status == ACTIVE;
  }

  public boolean isRunning() {
    return status == RUNNING;
  }

  public boolean isComplete() {
    return status == COMPLETE;
  }

  public String getName() {

    return name == null ? strings[11]
        : name;
  }

  public String getTerminator() {
    return terminator;
  }

  public void setTerminator(String terminator) {
    this.terminator = terminator;
  }

  public long getEndPromptTimeout() {
    return endPromptTimeout;
  }

  public long getStartPromptTimeout() {
    return startPromptTimeout;
  }

  public void setEndPromptTimeout(long timeout) {
    endPromptTimeout = timeout;
  }

  public void setStartPromptTimeout(long timeout) {
    startPromptTimeout = timeout;
  }

  public boolean isEndPromptRegex() {
    return endPromptRegex;
  }

  public boolean isStartPromptRegex() {
    return startPromptRegex;
  }

  /**
   * The prompt is compiled when the flag is turned on; if compilation fails, an SshException is
   * thrown and both the flag and the previous pattern stay as they were.
   */
  public void setEndPromptRegex(boolean sense) throws SshException {
    if (sense) {
      try {
        endPromptPattern = Pattern.compile(endPrompt);
      } catch (Exception e) {
        throw new SshException(strings[20] + e.getMessage());
      }
    } else {
      endPromptPattern = null;
    }
    endPromptRegex = sense;
  }

  public void setStartPromptRegex(boolean sense) throws SshException {
    if (sense) {
      try {
        startPromptPattern = Pattern.compile(startPrompt);
      } catch (Exception e) {
        throw new SshException(strings[17] + e.getMessage());
      }
    } else {
      startPromptPattern = null;
    }
    startPromptRegex = sense;
  }

  public void setRegexMatchLength(int numCharacters) {
    regexMatchLength = numCharacters;
  }

  public int getRegexMatchLength() {
    return regexMatchLength;
  }

  public boolean isTimedOut() {
    return timedOut;
  }

  public void setCharacterSet(String characterSet) {
    this.characterSet = characterSet;
  }

  public String getCharacterSet() {
    return characterSet;
  }

  /**
   * Inner class, so timedOut and script refer to the enclosing task's fields.
   */
  class SshTaskMonitor extends Thread {

    private SshTask task = null;

    public SshTaskMonitor(SshTask task) {
      this.task = task;
    }

    /**
     * Counts one second per sleep rather than reading a clock, so with the default 120000 the
     * timeout fires after 120 sleeps; cancel leaves the status COMPLETE, which ends the loop.
     */
    public void run() {

      long elapsed = 0;
      while (task.isRunning()) {
        try {
          Thread.sleep(1000);
        } catch (Exception e) {
        }

        elapsed += 1000;

        if (elapsed >= task.getEndPromptTimeout()) {

          // Order: the flag is set first, then cancel fires the task-end event, and only then is
          // the timeout event fired.
          timedOut = true;
          task.cancel();
          script.fireTaskTimeout(task);
        }
      }
    }
  }

  /**
   * Texts used in debug output, status names, default names and exception messages, built once
   * when the class loads.
   */
  private static final String[] strings = {
      xorToString(toXorChars("")),
      xorToString(toXorChars("")),
      xorToString(toXorChars("")),
      xorToString(toXorChars("")),
      xorToString(toXorChars("")),
      xorToString(toXorChars("")),
      xorToString(toXorChars("")),
      xorToString(toXorChars("")),
      xorToString(toXorChars("")),
      xorToString(toXorChars("")),
      xorToString(toXorChars("")),
      xorToString(toXorChars("")),
      xorToString(toXorChars("")),
      xorToString(toXorChars("")),
      xorToString(toXorChars("")),
      xorToString(toXorChars("")),
      xorToString(toXorChars("")),
      xorToString(toXorChars("")),
      xorToString(toXorChars("")),
      xorToString(toXorChars("")),
      xorToString(toXorChars(""))
  };

  private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 74;
    }
    return chars;
  }

  // Decodes an entry of the string table with a repeating five-character XOR key.
  private static String xorToString(char[] chars) {
    for (int i = 0, length = chars.length; i < length; i = i + 1) {
      int key;
      switch (i % 5) {
        case 0:
          key = 93;
          break;
        case 1:
          key = 14;
          break;
        case 2:
          key = 4;
          break;
        case 3:
          key = 72;
          break;
        default:
          key = 74;
          break;
      }
      chars[i] ^= key;
    }
    return new String(chars).intern();
  }
}
