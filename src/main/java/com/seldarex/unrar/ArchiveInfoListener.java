/*
 * Single-method callback that hands an ArchiveAdditionalInfo to a listener.
 */
package com.seldarex.unrar;

public interface ArchiveInfoListener {
    void onAdditionalInfo(ArchiveAdditionalInfo info);
}
