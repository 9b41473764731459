package com.elrorio;

public class TransferThreadGroup extends ThreadGroup {
 FileTransferThread worker = null;
 Throwable uncaught = null;

 private static final String name = decode(toChars(""));

 public TransferThreadGroup() {
  super(name);
 }

 public void setWorker(FileTransferThread thread) {
  worker = thread;
 }

 public void waitForWorker() throws TransferException {
  int flag = PathUtils.checkFlag;

  while (worker.isAlive()) {
   try {
    Thread.sleep(10);
   } catch (InterruptedException ex) {
    if (flag != 0) {
     break;
    }
   }
  }

  if (uncaught != null) {
   throw new TransferException(uncaught);
  }
 }

 public synchronized void uncaughtException(Thread thread, Throwable t) {
  uncaught = t;
  this.interrupt();
 }

 private static char[] toChars(String s) {
  char[] chars = s.toCharArray();
  if (chars.length == 1) {
   chars[0] ^= 'l';
  }
  return chars;
 }

 private static String decode(char[] chars) {
  for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
   char aChar = chars[i];
   chars[i] = (char) (aChar ^ (i % 5 == 0 ? '\u0004' : (i % 5 == 1 ? ':' : (i % 5 == 2 ? '\u0007' : (i % 5 == 3 ? 'A' : 'l')))));
  }
  return new String(chars).intern();
 }
}
