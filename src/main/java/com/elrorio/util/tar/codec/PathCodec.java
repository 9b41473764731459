package com.elrorio.util.tar.codec;

/**
 * Codec of a tar path field (name, link name, prefix): a string that may fill the whole field,
 * with no terminating zero when it does.
 */
public class PathCodec extends StringCodec {

    public PathCodec(int length, String charset) {
        super(length, charset);
    }

    /**
     * The whole field may carry data, so a 100-byte name can fill all 100 bytes. writeEOD then
     * pads nothing, and read decodes the full buffer because no NUL is found.
     */
    @Override
    protected int getDataLength() {
        return length;
    }
}
