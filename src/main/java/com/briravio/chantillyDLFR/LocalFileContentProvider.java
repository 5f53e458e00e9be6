/*
 * Points the inherited file provider at Player's local file path, so both share one root.
 */
package com.briravio.chantillyDLFR;

import com.briravio.android.ALocalFileContentProvider;

/**
 * Surcharge de {@link ALocalFileContentProvider}
 */
public class LocalFileContentProvider extends ALocalFileContentProvider {
    
    @Override
    public String getRootDirectory() {
        return Player.getLocalFileAuthority();
    }
    
}
