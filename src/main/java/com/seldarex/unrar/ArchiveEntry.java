package com.seldarex.unrar;

/**
 * Plain holder of one archive entry.
 */
public class ArchiveEntry {
    public String name;
    public long size;
}
