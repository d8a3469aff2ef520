/*
 * Immutable holder: the constructor stores its five arguments unchanged in final fields.
 */
package com.seldarex.unrar;

/**
 * Archive totals that native code reports through RarFile.setArchiveAditionalInfo.
 */
public class ArchiveAdditionalInfo {
    public final int volumesCount;
    public final int comment;
    /**
     * The unpacked size is kept as two longs, low and high, and this class does not combine them.
     */
    public final long lowUnpSize;
    public final long highUnpSize;
    public final int dictionarySize;

    public ArchiveAdditionalInfo(int volumesCount, int comment, long lowUnpSize, long highUnpSize, int dictionarySize) {
        this.volumesCount = volumesCount;
        this.comment = comment;
        this.lowUnpSize = lowUnpSize;
        this.highUnpSize = highUnpSize;
        this.dictionarySize = dictionarySize;
    }
}
