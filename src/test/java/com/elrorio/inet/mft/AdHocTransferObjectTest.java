package com.elrorio.inet.mft;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;

/** When an ad-hoc transfer's file is due for deletion after its downloads. */
public class AdHocTransferObjectTest {

    @Test
    public void unlimitedDownloadsNeverDeleteTheFile() {
        AdHocTransferObject object = new AdHocTransferObject();
        object.setTransferLimits(new AdHocTransferLimits(new Date(), -1, true));
        object.setDownloadCount(1);
        assertFalse(object.isDeleteAfterTransfer());
        object.setTransferLimits(new AdHocTransferLimits(new Date(), 1, true));
        assertTrue(object.isDeleteAfterTransfer());
    }
}
