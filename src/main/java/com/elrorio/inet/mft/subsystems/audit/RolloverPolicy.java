/*
 * Contract each rollover strategy meets: expose its name and file, and decide whether a given file
 * is due.
 */
package com.elrorio.inet.mft.subsystems.audit;

import java.io.File;

public interface RolloverPolicy {
   String logExtension = ".log";
   String datePattern = "yyyy-MM-dd";

   String getName();

   File getFile();

   boolean isDue(File file);
}
