package com.elrorio.util;

import java.io.File;
import java.util.Enumeration;

/**
 * This class enumerates through a selected directory on the
 * local file system and returns a set of files.
 */

public class DiskIterator implements Enumeration
{
    static boolean DEBUG = false;

    /**
     * The maximum number of directories to recurse.
     */
    public static int MAX_RECURSE      = 100;

    public static int MAX_FILES_IN_DIR = 1000;

    /**
     * The canonical (or, failing that, absolute) path of the directory
     * specified in the constructor.
     */
    String dir = null;
    
    /**
     * Points to the current directory as defined by the hierarchy (hier) variable.
     */
    String currdir = null;

    /**
     * The hier variable describes the depth of recursion from the root file.
     */
    int hier = 0;

    /**
     * The pos array holds the position within each of up to MAX_RECURSE directory levels.
     */
    int[] pos = new int[MAX_RECURSE];

    /**
     * A boolean specifying if the files should be recursed so that
     * subdirectories of the listed directory will themselves be
     * listed.
     */
    boolean recurse;

    /**
     * Whether directories themselves are returned by this enumeration.
     */
    boolean dirs;

    boolean matchdirs;

    /**
     * A filter which contains a pattern wich is applied on each filename
     * enumerated by this DiskIterator.
     */
    String filter;

    boolean hasMore = false;  /* Is there more data to be enumerated */

    File nextFile = null;
    
    boolean consumed = true;

    /**
     * The list of entries in the current directory.
     */
    String[] list = null;

    /***************************************************************************
     * Constructor.  Specifies the directory, a file filter, and whether
     * matching files in subdirectories should be included.
     *
     * @param path The path to the directory to enumerate.
     * @param pattern A filter which matches a subset of the files in this
     *               folder.  Example file filters include
     *               "*.class", "a?.java", "*.java|*.gif", "index.html".
     */
    public DiskIterator(String path, String pattern, boolean recurse, 
               boolean dirs, boolean matchdirs)
    {
        File file = new File(path);
        try
        {
            dir = file.getCanonicalPath();
        }
        catch (Exception ff) 
        {
            System.err.println(encodedStrings[0]);
            dir = file.getAbsolutePath();
        }

        currdir = new String(dir);

        for (int i = 0; i < MAX_RECURSE; i++)
            pos[i] = 0;

        filter = new String(pattern);

        this.recurse    = recurse;
        this.dirs       = dirs;
        this.matchdirs  = matchdirs;

        file = new File(dir);
        list = file.list();

        if (DEBUG)
        {
            try
            {
                System.out.print(encodedStrings[2] + file.getCanonicalPath());
            }
            catch (Exception ff)
            {
                System.err.println(encodedStrings[0]);
                System.out.println(encodedStrings[3] + file.getAbsolutePath());
            }

            System.out.print(recurse ? encodedStrings[6]     : "");
            System.out.print(dirs ? encodedStrings[8] : "");
            System.out.print(matchdirs ? encodedStrings[5]    : "");
            System.out.print(encodedStrings[7]);
            System.out.print(list.length);
            System.out.println(encodedStrings[4]);
            System.out.println(encodedStrings[1] + pattern);
        }
    }

    /***************************************************************************
     * Returns the next File in this enumeration, as a File pointing to the
     * next file in the specified path by the specified filter.
     **/
    @Override
    public Object nextElement()
    {
        if (consumed)
        {
            this.doNext();
        }
        consumed = true;
        return nextFile;
    }
    
    /***************************************************************************
     * Tests if further data is available from nextElement().
     **/
    @Override
    public boolean hasMoreElements()
    {
        if (consumed)
        {
            this.doNext();
        }
        return hasMore;
    }
    
    
    /***************************************************************************
     * Advances to the next file in the specified path that passes the
     * specified filter.
     *
     * <p>If no new elements are found, hasMore is cleared.
     **/
    private void doNext()
    {
        if (DEBUG)
        {
            System.out.println(encodedStrings[10] + currdir);
        }

        while((hier != (-1)) && (consumed == true))
        {
            if (DEBUG)
            {
                System.out.println(encodedStrings[13] + currdir);
                System.out.println(encodedStrings[11] + Integer.toString(hier));
                System.out.println(encodedStrings[1] + filter);
                System.out.println(encodedStrings[12] + Integer.toString(pos[hier]) );
            }

            if (pos[hier] != list.length)
            {
                String curr = list[pos[hier]];
                
                File theCurrFile = new File(currdir + File.separator + list[pos[hier]]);
                
                if(DEBUG)
        System.out.println(encodedStrings[9] + currdir + File.separator + list[pos[hier]]);
                
                if(theCurrFile.isDirectory())
                {
                    if((recurse == false) && (dirs == false))
                    {
                        pos[hier]++;
                    }
                    else if((recurse == true) && (dirs == false))
                    {
                        try
                        {
                            currdir = theCurrFile.getCanonicalPath();
                        }
                        catch (Exception uue) 
                        {
                            System.err.println(encodedStrings[0]);
                            currdir = theCurrFile.getAbsolutePath();
                        }
                        
                        pos[hier]++;
                        hier++;
                        pos[hier] = 0;
                        list = (new File(currdir)).list();
                    }
                    else if((recurse == false) && (dirs == true))
                    {
                        pos[hier]++;
                        
                        nextFile = theCurrFile;
                        consumed = false;
                        hasMore  = true;
                    }
                    else
                    {
                        try
                        {
                            currdir = theCurrFile.getCanonicalPath();
                        }
                        catch (Exception uue)
                        {
                            currdir = theCurrFile.getAbsolutePath();
                        }
                        
                        pos[hier]++;
                        
                        nextFile = theCurrFile;
                        consumed = false;
                        hasMore  = true;
                        
                        hier++;
                        pos[hier] = 0;
                        list = (new File(currdir)).list();
                        
                        return;
                    }
                }
                else
                {
                    boolean match = false;
                    if(matchdirs)
                    {
                        match = match(new String(filter),
                                      theCurrFile.getPath());
                    }
                    else
                    {
                        match = match(new String(filter),
                                      theCurrFile.getName());
                    }
                    
                    if(match)
                    {
                        pos[hier]++;
                        
                        nextFile = theCurrFile;
                        consumed = false;
                        hasMore  = true;
                        
                        return;
                    }
                    else
                    {
                        pos[hier]++;
                    }
                    
                }
            }
            else
            {
                hier--;
                if (hier < 0)
                {
                    break;
                }

                if (currdir.endsWith(File.separator))
                {
                    currdir = currdir.substring(0, currdir.length()-File.separator.length());
                }
                currdir = currdir.substring(0, currdir.lastIndexOf(File.separator));
                list = (new File(currdir)).list();
            }
        }

        if(hier == -1)
        {
          nextFile = null;

          hasMore = false;
        consumed = false;
        }
    }
    
    
    /***************************************************************************
     * Attemps to match the pattern 'px' to the string 's'.  The pattern may
     * contain several alternatives separated by '|'; '?' matches any single
     * character and '*' matches any sequence of characters.
     *
     * <p>Example patterns :
     *
     * <pre>
     * 1.  '*.java'
     * 2.  'a?b*.java|c*.class'
     * 3.  'possible_matches|this.string'
     * </pre>
     *
     * @param px The filter, to be applied on the specified string.
     * @param s The string to match with the pattern.
     */
    public boolean match(String px, String s)
    {
        int i = 0;
        
        while(true)
        {
            int j = 0;

            while(true)
            {
                boolean endOfString  = ( j >= s.length() );
                boolean endOfPattern = ( i >= px.length() || px.charAt(i) == '|' );
                
                if (endOfPattern && endOfString)
                {
                    return true;
                }
                else if (endOfPattern || endOfString)
                {
                    break;
                }
                
                if (px.charAt(i) == '*')        /* try every remaining tail */
                {
                    i++;
                    for (int k = s.length(); k >= j; k--)
                    {
                        if (match(px.substring(i), s.substring(k)))
                        {
                            return true;
                        }
                    }
                    break;
                }
                else if (px.charAt(i) != '?' && px.charAt(i) != s.charAt(j))
                {
                    break;
                }
                i++;
                j++;
            }

            // this alternative can't match, move past the next '|'
            i = px.indexOf('|', i);
            if (i == -1)
            {
                return false;
            }
            i++;
        }
    }




    private static final String[] encodedStrings=new String[]{
        decryptString(toScrambledChars("")),
        decryptString(toScrambledChars("")),
        decryptString(toScrambledChars("")),
        decryptString(toScrambledChars("")),
        decryptString(toScrambledChars("")),
        decryptString(toScrambledChars("")),
        decryptString(toScrambledChars("")),
        decryptString(toScrambledChars("")),
        decryptString(toScrambledChars("")),
        decryptString(toScrambledChars("")),
        decryptString(toScrambledChars("")),
        decryptString(toScrambledChars("")),
        decryptString(toScrambledChars("")),
        decryptString(toScrambledChars(""))
    };

    private static char[] toScrambledChars(String s)
    {
        char ach[] = s.toCharArray();
        if(ach.length==1)
            ach[0]^=31;
        return ach;
    }



    private static String decryptString(char ac[])
    {
        int i = ac.length;
        for(int j=0; j<i; j++)
        {
            switch(j%5)
            {
                case 0:
                    ac[j]^=101;
                    break;

                case 1:
                    ac[j]^=6;
                    break;

                case 2:
                    ac[j]^=3;
                    break;

                case 3:
                    ac[j]^=74;
                    break;

                default:
                    ac[j]^=31;
                    break;
            }
        }

        String s = new String(ac);
        return s.intern();
    }

}
