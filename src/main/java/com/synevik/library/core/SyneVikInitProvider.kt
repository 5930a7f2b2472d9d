/*
 * Bootstraps the library when the app process starts, through a content provider that the platform
 * creates before Application.onCreate. attachInfo rejects a manifest whose authority is still the
 * library default. onCreate then takes the provider's context and runs initialize. initialize
 * first fills ServerConfig hosts from manifest meta-data or shared preferences, and only then
 * starts SyneVik with the application context. The data methods are inert and answer null or zero.
 */
package com.synevik.library.core

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.net.Uri
import androidx.annotation.VisibleForTesting
import com.synevik.library.Logger
import com.synevik.library.ServerConfig
import java.util.Objects

@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
class SyneVikInitProvider : ContentProvider() {

    override fun attachInfo(context: Context?, info: ProviderInfo?) {
        // requireNonNull throws a NullPointerException with this message when info is null, so the
        // !! on the next line cannot fail.
        Objects.requireNonNull(info, "SyneVikInitProvider ProviderInfo cannot be null.")
        // The library's own default authority means the application id was not substituted in the manifest
        if ("com.synevik.library.helpcrunchinitprovider" == info!!.authority) {
            throw java.lang.IllegalStateException("Incorrect provider authority in manifest. Most likely due to a "
                    + "missing applicationId variable in application's build.gradle.")
        }
        // Reached only after the authority check passes; the base class then stores the info and
        // calls onCreate.
        super.attachInfo(context, info)
    }

    override fun onCreate(): Boolean {
        // Returning false reports a failed start to the platform, and initialization is skipped
        // when no context is attached.
        val ctx = context ?: return false
        initialize(ctx)
        return true
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int = 0

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int = 0

    override fun getType(uri: Uri): String? = null

    companion object {

        /**
         * Hosts are written to ServerConfig before SyneVik.initService runs, so they are already
         * set when the service starts. It can also be called directly with any Context, since
         * initService receives that context's application context.
         */
        fun initialize(context: Context) {
            configureHost(context)
            SyneVik.initService(context.applicationContext)
            Logger.log("HCLog", "SyneVik initialization successful")
        }

        // Host comes from the manifest meta-data, falling back to the stored value
        private fun configureHost(context: Context) {
            val appInfo = context.packageManager.getApplicationInfo(
                context.packageName,
                PackageManager.GET_META_DATA
            )
            // A blank meta-data value counts as absent, and both a missing preference and a null
            // stored value end at "com". Example: no meta-data and nothing stored gives domain
            // "com" and secondaryDomain "help"; meta-data "eu" sets both to "eu".
            val host = appInfo.metaData?.getString("com.synevik.sdk.HOST")
                ?.takeIf { it.isNotBlank() }
                ?: context.getSharedPreferences("hc.sdk.sp", android.content.Context.MODE_PRIVATE)
                    .getString("com.synevik.sdk.HOST", "com")
                ?: "com"
            ServerConfig.domain = host
            ServerConfig.secondaryDomain = if (host == "com") "help" else host
        }

    }

}
