package com.seldarex.unrar;

/**
 * One entry of a RAR archive as the native listing reports it.
 */
public class FileInfo {
    public String name;
    public long size;
}
