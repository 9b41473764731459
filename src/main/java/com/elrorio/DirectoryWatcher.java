/*
 * Polls a set of directories on a background thread and prints a message whenever a plain file
 * appears, disappears or gets a new modification time. run first builds three maps per directory
 * and then loops forever. Each pass lists a directory into currentFiles and compares it with
 * previousFiles and previousTimes from the pass before. It then copies the current snapshot over
 * the previous one and sleeps. The runner supplies the directory array and the sleep interval, and
 * holds the started flag that run sets.
 */
package com.elrorio;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class DirectoryWatcher extends Thread {
    /**
     * Per watched directory, a map from file name to File filled by the scan in progress; index j
     * matches runner.files[j].
     */
    private Map[] currentFiles;
    /**
     * Per directory, the name-to-File map left by the previous pass. It is empty on the first
     * pass, so every file present at startup is reported as added.
     */
    private Map[] previousFiles;
    /**
     * Per directory, the name to Long lastModified values recorded at the end of the previous
     * pass; changes are found by comparing against these.
     */
    private Map[] previousTimes;
    final FileBatchRunner runner;
    /**
     * Message table whose entries are printed for an added file (0), a changed file (1), a removed
     * file (2) and the start of each pass (3).
     */
    private static final String[] strings = new String[]{xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

    /**
     * Only sizes the three arrays to the number of watched directories; the maps themselves are
     * created when run starts.
     */
    DirectoryWatcher(FileBatchRunner runner) {
        this.runner = runner;
        this.currentFiles = new HashMap[runner.files.length];
        this.previousFiles = new HashMap[runner.files.length];
        this.previousTimes = new HashMap[runner.files.length];
    }

    // Polls each watched directory and reports added, changed and removed files.
    @Override
    public void run() {
        // Snapshot of the shared guard; the loops below visit every element only while it is zero.
        int flip = FileOperations.guard;
        // Set before any scanning so the runner can see that the thread has begun.
        this.runner.started = true;
        int i = 0;
        while (i < this.runner.files.length) {
            this.currentFiles[i] = new HashMap();
            this.previousFiles[i] = new HashMap();
            this.previousTimes[i] = new HashMap();
            i++;
            if (flip != 0) {
                break;
            }
        }

        // Never exits on its own; each iteration is one full pass over all directories followed by
        // a sleep.
        while (true) {
            System.out.println(strings[3]);
            int j = 0;
            while (j < this.runner.files.length) {
                // listFiles returns null when the path is not a readable directory; such a
                // directory is then treated as empty for this pass.
                File[] files = this.runner.files[j].listFiles();
                this.currentFiles[j].clear();
                if (files != null) {
                    int k = 0;
                    do {
                        if (k >= files.length) {
                            break;
                        }
                        // Subdirectories and other non-file entries are skipped, so only plain
                        // files are tracked.
                        if (files[k].isFile()) {
                            this.currentFiles[j].put(files[k].getName(), files[k]);
                        }
                        k++;
                    } while (flip == 0);
                }

                // Any name in the current scan but not in the previous one counts as an added
                // file.
                for (Iterator it = this.currentFiles[j].keySet().iterator(); it.hasNext();) {
                    String name = (String) it.next();
                    if (!this.previousFiles[j].containsKey(name)) {
                        System.out.println(strings[0]);
                    }
                    if (flip != 0) {
                        break;
                    }
                }

                // Walks the previous snapshot: a name now missing is a removal, and a name still
                // present is checked for a changed timestamp.
                for (Iterator it = this.previousFiles[j].keySet().iterator(); it.hasNext();) {
                    String name = (String) it.next();
                    checked: {
                        if (!this.currentFiles[j].containsKey(name)) {
                            System.out.println(strings[2]);
                            if (flip == 0) {
                                break checked;
                            }
                        }
                        File file = (File) this.currentFiles[j].get(name);
                        // Compares the time recorded last pass with the file's current
                        // lastModified, so a rewrite that leaves the time unchanged is not
                        // reported.
                        if (((Long) this.previousTimes[j].get(name)).longValue() != file.lastModified()) {
                            System.out.println(strings[1]);
                        }
                    }
                    if (flip != 0) {
                        break;
                    }
                }

                // Replacing the previous snapshot must come after both comparison loops, or
                // additions and removals would be compared against themselves.
                this.previousFiles[j].clear();
                this.previousFiles[j].putAll(this.currentFiles[j]);
                this.previousTimes[j].clear();
                for (Iterator it = this.currentFiles[j].keySet().iterator(); it.hasNext();) {
                    String name = (String) it.next();
                    File file = (File) this.currentFiles[j].get(name);
                    // Times are recorded for every current file so that the next pass can detect
                    // modifications.
                    this.previousTimes[j].put(name, new Long(file.lastModified()));
                    if (flip != 0) {
                        break;
                    }
                }
                j++;
                if (flip != 0) {
                    break;
                }
            }

            try {
                // runner.depth is the pause between passes, in milliseconds.
                Thread.sleep(this.runner.depth);
            } catch (InterruptedException e) {
                // An interrupt is only logged; the loop carries on with the next pass.
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the characters of s unchanged unless s has exactly one character, which is first
     * XORed with 2.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 2);
        }

        return chars;
    }

    // XORs each character with a key that cycles every five positions.
    private static String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 28;
                    break;
                case 1:
                    key = 52;
                    break;
                case 2:
                    key = 25;
                    break;
                case 3:
                    key = 115;
                    break;
                default:
                    key = 2;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }

        // Interning makes every decoded table entry a shared canonical String.
        return (new String(chars)).intern();
    }
}
