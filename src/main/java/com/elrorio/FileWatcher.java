/*
 * Polls the modification time of a search task's root file, printing a message whenever it
 * changes, and stops when the root no longer exists or the task's started flag is cleared. started
 * is shared with the task, so another thread can end the loop by setting it to false; depth is
 * used as the sleep time between polls.
 */
package com.elrorio;

class FileWatcher extends Thread {

    final FileSearchTask task;

    private static final String[] strings = {decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars(""))};

    FileWatcher(FileSearchTask task) {
        super();
        this.task = task;
    }

    @Override
    public void run() {
        int guard = FileOperations.guard;
        task.started = true;
        // The first timestamp is taken before the loop, so only changes made after start are
        // reported.
        long timestamp = task.root.lastModified();
        while (task.started) {
            System.out.println(strings[2]);
            try {
                if (task.root.exists()) {
                    long mod = task.root.lastModified();
                    if (mod != timestamp) {
                        timestamp = mod;
                        System.out.println(strings[0]);
                    }
                    if (guard == 0) {
                        Thread.sleep(task.depth);
                        continue;
                    }
                }
                System.out.println(strings[1]);
                task.started = false;
                return;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 50;
        }
        return chars;
    }

    private static String decodeXor(char[] chars) {
        char[] data = chars;
        for (int i = 0, len = data.length; i < len; i++) {
            data[i] ^= switch (i % 5) {
                case 0 -> 61;
                case 1 -> 12;
                case 2 -> 14;
                case 3 -> 116;
                default -> 50;
            };
        }
        return new String(data).intern();
    }
}
