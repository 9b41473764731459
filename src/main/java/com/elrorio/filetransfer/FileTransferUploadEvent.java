/*
 * Holds one upload's file name, path, local path, size and time, and accept passes the event to a
 * listener's upload method. toString joins those values with four labels, which are built once
 * when the class loads by running string literals through toScrambledChars and then decrypt.
 */
package com.elrorio.filetransfer;

public class FileTransferUploadEvent
    extends FileTransferEvent
{

/**
 * FileTransferUploadEvent constructor.
 * @param source java.lang.Object
 */
public FileTransferUploadEvent(Object source, String filename, String path,
                               String localPath,
        long size, long time)
{
    super(source);
    this.filename = filename;
    this.path = path;
    this.localPath = localPath;
    this.size = size;
    this.time = time;
}


/**
 * All five fields are final and set only by the constructor, so an event never changes after it is
 * built.
 */
private final String filename;
private final String path;
private final String localPath;
private final long size;
private final long time;


/**
 * The getFilename method
 */
public String getFilename ()
{
    return filename;
}


/**
 * The getPath method
 */
public String getPath ()
{
    return path;
}


/**
 * The getLocalPath method
 */
public String getLocalPath ()
{
    return localPath;
}


/**
 * The getSize method
 */
public long getSize ()
{
    return size;
}


/**
 * The getTime method
 */
public long getTime ()
{
    return time;
}


/**
 * Passes this event to the listener's upload method.
 * @param ftl com.elrorio.filetransfer.FileTransferListener
 */
@Override
public void accept (FileTransferListener ftl)
{
    // A null listener is skipped; otherwise the event picks the listener's upload callback itself,
    // so callers need not check the event type.
    if (ftl != null) ftl.upload (this);
}


/**
 * Describes the uploaded file, its size, time and path.
 */
@Override
public String toString ()
{
    // The labels are read in the order 0, 1, 3, 2, so label 3 comes before the time and label 2
    // before the path.
    return encryptedStrings[0] + filename + encryptedStrings[1] + size + encryptedStrings[3] + time + encryptedStrings[2] + path;
}


private static char[] toScrambledChars(String string) {
    char[] chars = string.toCharArray();
    // Only a one-character string is changed here, by XORing its single char with 0x35; empty or
    // longer input is returned unchanged.
    if (chars.length == 1) chars[0] ^= 0x35;
    return chars;
}

private static String decrypt(char[] chars) {
    char[] temp = chars;
    int len = chars.length;
    
    for (int i=0; i<len; i++) {
        char c = temp[i];
        // The XOR key repeats every five positions, so indexes 0 and 5 get the same key.
        switch (i % 5) {
            case 0: c ^= '(';
                    break;
            case 1: c ^= '\n';
                    break;
            case 2: c ^= 'O';
                    break;
            case 3: c ^= 'j';
                    break;
            default: c ^= 53;
        }
        temp[i] = c;
    }
    
    // Interning makes equal results share one String instance.
    return new String(temp).intern();
}


/**
 * Built once when the class initialises, before any toString call, which reads four entries.
 */
private static final String[] encryptedStrings = 
    new String[] {
        decrypt(toScrambledChars("")),
        decrypt(toScrambledChars("")),
        decrypt(toScrambledChars("")),
        decrypt(toScrambledChars("")),
    };


}
