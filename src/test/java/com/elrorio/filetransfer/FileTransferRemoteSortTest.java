package com.elrorio.filetransfer;

import org.junit.Test;

import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import static org.junit.Assert.assertSame;

public class FileTransferRemoteSortTest {

    @Test
    public void filesWithoutADateSortBeforeDatedOnes() {
        FileTransferRemoteFile dated = new FileTransferRemoteFile("a.txt", null, false, false, 10, new Date(1000L), true, true);
        FileTransferRemoteFile undated = new FileTransferRemoteFile("b.txt", null, false, false, 20, null, true, true);
        Vector listing = new Vector();
        listing.addElement(dated);
        listing.addElement(undated);

        Enumeration sorted = new FileTransferRemoteSort(listing.elements(), new FileTransferRemoteSort.FileDateComparator()).sort();
        assertSame(undated, sorted.nextElement());
        assertSame(dated, sorted.nextElement());
    }
}
