package com.elrorio;

public class WorkerEvent {
 private int value;

 private static final String prefix = decode(toChars(""));

 public WorkerEvent(int value) {
  this.value = value;
 }

 public int getValue() {
  return value;
 }

 public String toString() {
  return prefix + value;
 }

 private static char[] toChars(String s) {
  char[] chars = s.toCharArray();
  if (chars.length == 1) {
   chars[0] ^= 'm';
  }
  return chars;
 }

 private static String decode(char[] chars) {
  for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
   char aChar = chars[i];
   chars[i] = (char) (aChar ^ (i % 5 == 0 ? 'Y' : (i % 5 == 1 ? 'u' : (i % 5 == 2 ? '\u0005' : (i % 5 == 3 ? '\u001f' : 'm')))));
  }
  return new String(chars).intern();
 }
}
