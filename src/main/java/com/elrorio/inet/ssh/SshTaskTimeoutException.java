/*
 * Exception tied to a task whose end prompt did not arrive in time, carrying the task and a
 * message that includes that task's end-prompt timeout in milliseconds. Its message pieces come
 * from a small static table built when the class loads.
 */
package com.elrorio.inet.ssh;

public class SshTaskTimeoutException extends SshException {
  /**
   * Transient, so the task is not serialized and getTask returns null on a deserialized copy.
   */
  private transient SshTask task;
  private static final String[] strings = {
      xorToString(toXorChars("")),
      xorToString(toXorChars(""))
  };

  public SshTaskTimeoutException(SshTask task) {
    // The two table entries surround the timeout value, for example 120000 for a task left at its
    // default.
    super(strings[0] + task.getEndPromptTimeout() + strings[1]);
    this.task = task;
  }

  public SshTask getTask() {
    return task;
  }

  private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 21;
    }
    return chars;
  }

  // Decodes an entry of the string table with a repeating five-character XOR key.
  private static String xorToString(char[] chars) {
    for (int i = 0, length = chars.length; i < length; i = i + 1) {
      int key;
      switch (i % 5) {
        case 0:
          key = 45;
          break;
        case 1:
          key = 68;
          break;
        case 2:
          key = 84;
          break;
        case 3:
          key = 92;
          break;
        default:
          key = 21;
          break;
      }
      chars[i] ^= key;
    }
    return new String(chars).intern();
  }
}
