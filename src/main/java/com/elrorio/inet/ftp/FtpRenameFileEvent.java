package com.elrorio.inet.ftp;

/**
 *  Event fired based on renames done on the server.
 *
 */
public class FtpRenameFileEvent extends FtpEvent {
    
    private String oldName;
    
    private String newName;
    
    private String path;
    private static final String[] strings = new String[]{decode(toChars("")), decode(toChars("")), 
                                                         decode(toChars(""))};
    
    /**
     * Constructs a new instance using the given parameters.
     * 
     * @param source the event source
     * @param oldName populates the {@link #getOldName} property
     * @param newName populates the {@link #getNewName} property
     * @param path populates the {@link #getPath} property
     */
    public FtpRenameFileEvent(Object source, String oldName, String newName, 
            String path) {
        super(source);
        this.oldName = oldName;
        this.newName = newName;
        this.path = path;
    }
    
    /**
     * Accepts this instance and passes it to the given listener
     * 
     * @param listener listener to pass event to
     * @see FtpEvent#accept
     */
    @Override
    public void accept(FtpListener listener) {
        if (listener != null) {
            listener.renameFile(this);
        }
    }
    
    /**
     * Return the path of the rename event
     * 
     * @return path of rename event
     */
    public String getPath () {
        return path;
    }
    
    /**
     * Return the old name of the file
     * 
     * @return old name
     */
    public String getOldName () {
        return oldName;
    }
    
    /**
     * Return the new name of the file
     * 
     * @return new name
     */
    public String getNewName () {
        return newName;
    }
    
    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public String toString() {
        return strings[1] + oldName + strings[2] + 
            newName + strings[0] + path;
    }
    
    // Decoding of the obfuscated string constants
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x48;
        }
        return chars;
    }
    
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 20;
                    break;
                case 1:
                    key = 29;
                    break;
                case 2:
                    key = 74;
                    break;
                case 3:
                    key = 125;
                    break;
                default:
                    key = 72;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
