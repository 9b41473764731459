/*
 * Orders files with directories before non-directories. Files of the same kind are ordered by name
 * with String.compareTo.
 */
package com.elrorio.inet;

import java.io.File;
import java.util.Comparator;

class FileNameComparator implements Comparator<File> {

     private FileNameComparator() {
    }

     FileNameComparator(FileComparatorAccess access) {
         this();
    }


    public int compare(File f1, File f2) {

         if (f1.isDirectory() && (!f2.isDirectory())) {

             return -1;
        }
         else if (f2.isDirectory() && (!f1.isDirectory())) {

             return 1;
        }
        else {

            String f1Name = f1.getName();

            String f2Name = f2.getName();


             // The comparison is case-sensitive, by char value, so "B" (66) sorts before "a" (97).
             return f1Name.compareTo(f2Name);
        }

    }

}
