package com.welbelia.common;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Serves files from the app's own assets; they must be stored uncompressed to have a descriptor.
 */
public class AssetHelper {
    protected AssetManager _assetManager;

    public AssetHelper(Context context, AssetManager assetManager, boolean isMainApk) {
        _assetManager = assetManager;
    }

    /**
     * Any open failure, including a compressed asset that has no descriptor, is rethrown as
     * FileNotFoundException naming the path.
     */
    public AssetFileDescriptor getAssetAfd(String path) throws FileNotFoundException {
        try {
            return _assetManager.openFd(path);
        } catch (IOException e) {
            throw new FileNotFoundException(path + ": " + e.getMessage());
        }
    }
}
