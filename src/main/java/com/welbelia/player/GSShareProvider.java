/*
 * Serves files from the app's assets to other apps through content URIs. Only reading is
 * supported: the insert, update, delete, type and query methods do nothing and return zero or
 * null. On the first openAssetFile call, init builds an asset helper and keeps it. Each request
 * then maps the URI path to an asset file descriptor. init chooses between a plain AssetHelper and
 * an expansion-aware subclass loaded by reflection, based on this provider's manifest meta-data.
 */
package com.welbelia.player;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;

import com.welbelia.common.AssetHelper;

import java.io.FileNotFoundException;

public class GSShareProvider extends ContentProvider {


    public String LOG_TAG = "GSShareProvider";

    /**
     * Null until the first openAssetFile call, when init creates it; every later request reuses
     * the same helper.
     */
    protected AssetHelper _assetHelper = null;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        // Nothing is set up here, because the helper is built on the first file request instead.
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                           String[] selectionArgs, String sortOrder, CancellationSignal cancellationSignal) {
        // The base ContentProvider version forwards to the five-argument query above, so this
        // overload also returns null.
        return super.query(uri, projection, selection, selectionArgs, sortOrder,
                cancellationSignal);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mimetype)
            throws FileNotFoundException {
        this.init();
        // A URI path begins with "/", so substring(1) removes it: a URI ending in "/img/a.png"
        // gives the asset path "img/a.png".
        String path = uri.getPath().substring(1);
        return this._assetHelper.getAssetAfd(path);
    }

    protected void init() {
        if (this._assetHelper == null) {
            Context context = this.getContext();
            AssetManager am = context.getAssets();
            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            // Looks up this provider's own manifest entry by the authority
            // "<package>.shareprovider", with meta-data loaded so that mainFilename can be read.
            // GSTweetSheetManager.handleTweet builds share URIs with the same authority.
            ProviderInfo pi = packageManager.resolveContentProvider(
                    packageName + ".shareprovider", PackageManager.GET_META_DATA);
            try {
                // If the app's own package can't be found, a plain helper is used and the
                // meta-data is not read.
                packageManager.getPackageInfo(
                        context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                _assetHelper = new AssetHelper(context, am, true);
                return;
            }
            // A plain helper is used when there is no meta-data or when mainFilename is set.
            if (pi.metaData == null
                    || pi.metaData.getString("mainFilename") != null) {
                _assetHelper = new AssetHelper(context, am, true);
            } else {
                // If this is main apk, we're going to use AssetHelper.
                // For external apk we override that with downloaded asset data.
                try {
                    // Reflection lets this code build when the class is absent. A missing class, a
                    // missing (Context, AssetManager, boolean) constructor or a failure inside
                    // that constructor all fall through to the catch, which uses a plain helper.
                    Class gsExpAssetHelperClass = Class
                            .forName("com.welbelia.player.GSExpansionAssetHelper");
                    if (gsExpAssetHelperClass != null) {
                        _assetHelper = (AssetHelper) gsExpAssetHelperClass.getDeclaredConstructor(Context.class, AssetManager.class, boolean.class).newInstance(context, am, true);
                    } else {
                        _assetHelper = new AssetHelper(context, am, true);
                    }
                } catch (Exception ex) {
                    _assetHelper = new AssetHelper(context, am, true);
                }
            }
        }
    }
}
