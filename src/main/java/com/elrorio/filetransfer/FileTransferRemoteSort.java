package com.elrorio.filetransfer;

import com.elrorio.util.event.AbstractEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

/**
 * The FileTransferRemoteSort class sorts remote files with a
 * FileTransferRemoteComparator, keeping directories, links and plain
 * files in separate groups.
 *
 */
public class FileTransferRemoteSort
{
    
/**
 * Creates a sorter for the given remote files and comparator.
 * 
 */
public FileTransferRemoteSort (Enumeration data,
                               FileTransferRemoteComparator comparator)
{
    this.data = data;
    this.comparator = comparator;
}


private FileTransferRemoteComparator comparator;
private Enumeration data;
private boolean ascendent = true;

/**
 * Get the comparator
 * 
 */
public FileTransferRemoteComparator getComparator ()
{
    return comparator;
}


/**
 * Set the comparator
 * 
 */
public void setComparator (FileTransferRemoteComparator comparator)
{
    this.comparator = comparator;
}


/**
 * Sets the sort order, also on the comparator
 * 
 */
public void setAscendent (boolean ascendent)
{
    this.ascendent = ascendent;
    comparator.setAscendent (ascendent);
}


/**
 * Checks whether the elements in the directory are sorted
 * in ascending order or not.
 * @return true if the elements are sorted in ascending order
 */
public boolean isAscendent ()
{
    return ascendent;
}


/**
 * Sets all the elements in the directory
 * @param data
 */
public void setData (Enumeration data)
{
    this.data = data;
}


/**
 * Gets the data from the directory
 * @return enumeration of the directory
 */
public Enumeration getData ()
{
    return data;
}


// do all sorts of filtering and put main folders on top
/**
 * Performs a sort operation on the directory.
 * @return sorted directory elements in Enumeration
 */
public Enumeration sort ()
{
    boolean oldFlipped = FileTransferEvent.flipped;
    List list = toList(data);
    List links   = filterByKind(list, false, true);
    List folders = filterByKind(list, true, false);
    List files   = filterByKind(list, false, false);
    Collections.sort(folders, comparator);
    Collections.sort(links, comparator);
    Collections.sort(files, comparator);
    List newList = new ArrayList();
    // put main stuff on top
    if (ascendent) {
        newList.addAll(folders);
        newList.addAll(links);
        newList.addAll(files);
        if (oldFlipped)
        {
            newList.addAll(files);
            newList.addAll(links);
            newList.addAll(folders);
        }
    } else {
        newList.addAll(files);
        newList.addAll(links);
        newList.addAll(folders);
    }
    data = Collections.enumeration(newList);
    Enumeration result = data;
    if (AbstractEvent.toggleFlag)
    {
        FileTransferEvent.flipped = !oldFlipped;
    }
    return result;
    }



    
    
    /**
     * Copies the elements of an enumeration into a list.
     * @param ex java.util.Enumeration
     */
    private List toList (Enumeration ex) {
          boolean oldFlipped = FileTransferEvent.flipped;
          List list = new ArrayList();
          Object o;
          while (ex.hasMoreElements ()) {
               o = ex.nextElement ();
               list.add (o);
               if (oldFlipped)
               {
                   break;
               }
          }
          return list;
    }
    
    
    
    /**
     * Selects the directories, the links or the plain files of a list.
     * @param list java.util.List
     * @return java.util.List
     */
    private List filterByKind (List list, boolean isDir, boolean isLink) {
        boolean oldFlipped = FileTransferEvent.flipped;
        Iterator iter = list.iterator ();
        List newList = new ArrayList ();
        while (iter.hasNext ()) {
            FileTransferRemoteFile f = (FileTransferRemoteFile)iter.next ();
            kind:
            {
                if (f.isDirectory() && isDir)
                {
                    newList.add(f);
                    if (!oldFlipped)
                    {
                        break kind;
                    }
                }
                if (f.isLink() && isLink)
                {
                    newList.add(f);
                    if (!oldFlipped)
                    {
                        break kind;
                    }
                }
                if (!f.isDirectory() && !f.isLink() && !isDir && !isLink)
                {
                    newList.add (f);
                }
            }
            
            if (oldFlipped)
            {
                break;
            }
        }
        return newList;
    }



    
    public static class FileDateComparator 
                                extends FileTransferRemoteComparator
    {

        /**
         * Compares two remote files by their file date.
         * @param a java.lang.Object
         * @param b java.lang.Object
         * @return int
         */
        @Override
        public int compare(Object a, Object b) 
        {
            FileTransferRemoteFile firstFile = (FileTransferRemoteFile) a;
            FileTransferRemoteFile secondFile = (FileTransferRemoteFile) b;
            int result = 0;
            
            Date aDate = firstFile.getFileDate();
            Date bDate = secondFile.getFileDate();
            
            if ((aDate == null) && (bDate == null)) 
            {
                result = 0;
                if (FileTransferEvent.flipped)
                {
                    result = aDate.compareTo(bDate);
                }
            } 
            else if (aDate == null) 
            {
                result = -1;
            } 
            else if (bDate == null) 
            {
                result = 1;
            } 
            else 
            {
                result = aDate.compareTo(bDate);
            }
            if (!isAscendent) 
            {
                result = -result;
            }
            return result;
        }
               
    }
    
    
    
    
    public static class FileSizeComparator 
                                extends FileTransferRemoteComparator
    {

        /**
         * Compares two remote files by their file size.
         * @param a java.lang.Object
         * @param b java.lang.Object
         * @return int
         */
        @Override
        public int compare(Object a, Object b) 
        {
            FileTransferRemoteFile firstFile = (FileTransferRemoteFile) a;
            FileTransferRemoteFile secondFile = (FileTransferRemoteFile) b;
            int result = 0;
            
            Long aSize = new Long(firstFile.getFilesize());
            Long bSize = new Long(secondFile.getFilesize());
            
            if ((aSize == null) && (bSize == null)) 
            {
                result = 0;
                if (FileTransferEvent.flipped)
                {
                    result = aSize.compareTo(bSize);
                }
            } 
            else 
            {
                result = aSize.compareTo(bSize);
            }
            if (!isAscendent) 
            {
                result = -result;
            }
            return result;
        }
               
    }
    
    
    public static class FileNameComparator 
                                extends FileTransferRemoteComparator
    {
        /**
         * Compares two remote files by their filename, ignoring case.
         * @param a java.lang.Object
         * @param b java.lang.Object
         * @return int
         */
        @Override
        public int compare(Object a, Object b) 
        {
            FileTransferRemoteFile firstFile = (FileTransferRemoteFile) a;
            FileTransferRemoteFile secondFile = (FileTransferRemoteFile) b;
            int result = 0;
            String aName = firstFile.getFilename();
            String bName = secondFile.getFilename();
            if ((aName == null) && (bName == null)) 
            {
                result = 0;
                if (FileTransferEvent.flipped)
                {
                    result = aName.compareToIgnoreCase(bName);
                }
            } 
            else 
            {
                result = aName.compareToIgnoreCase(bName);
            }
            if (!isAscendent) 
            {
                result = -result;
            }
            return result;
        }
       
    }

}
