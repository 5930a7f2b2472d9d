/*
 * Builds a DeviceInfo2 from app info, build constants, time zone, locale, active network type and
 * available memory. It also wraps a fetched response, the user and the app id into a
 * ResultPayload. createFetchRequest returns an empty payload when the response carries no data.
 */
package com.synevik.library

import android.app.ActivityManager
import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.telephony.TelephonyManager
import com.synevik.library.core.models.user.HCUser
import java.util.TimeZone

internal fun createDeviceInfo(
    context: Context,
    firebaseToken: String
): DeviceInfo2 = with(DeviceInfo2()) {
    val appInfo = context.getAppInfo()
    // A blank token leaves deviceId unset here; the case is only logged.
    if (firebaseToken.isNotBlank()) {
        deviceId = firebaseToken
    } else {
        Logger.log("HCDLog", "firebase token is blank")
    }
    appVersion = appInfo["version_name"]
    sdkVersion = "3.2.6"

    deviceManufacturer = Build.MANUFACTURER.toString()
    sessions++
    timezone = TimeZone.getDefault().id
    deviceModel = Build.MODEL.toString()
    locale = context.getLocale()
    // Example result: "Android 13 (SDK: 33)".
    osVersion =
        "Android " + Build.VERSION.RELEASE + " (SDK: " + Build.VERSION.SDK_INT + ")"
    setNetwork(getNetworkTypeName(context))
    setDeviceFreeMemory(getAvailableMemory(context))

    return@with this
}

/**
 * Reports ActivityManager's available system memory in bytes, not this app's own usage.
 */
private fun getAvailableMemory(context: Context): Long {
    val info = ActivityManager.MemoryInfo()
    val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    activityManager.getMemoryInfo(info)
    return info.availMem
}

/**
 * Maps the active network to a label. Wi-Fi and the listed mobile subtypes get their own labels,
 * and other mobile subtypes give NETWORK_TYPE_MOBILE. No connection or another transport gives
 * NETWORK_TYPE_UNKNOWN.
 */
private fun getNetworkTypeName(context: Context): String {
    val cm =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val active = cm.activeNetworkInfo
    val type = active?.type
    return when (type) {
        ConnectivityManager.TYPE_MOBILE -> {
            // active is non-null here, because a null network gives a null type, which cannot
            // match TYPE_MOBILE.
            when (active!!.subtype) {
                TelephonyManager.NETWORK_TYPE_UNKNOWN -> "NETWORK_TYPE_UNKNOWN"
                TelephonyManager.NETWORK_TYPE_1xRTT -> "NETWORK_TYPE_1xRTT"
                TelephonyManager.NETWORK_TYPE_CDMA -> "NETWORK_TYPE_CDMA"
                TelephonyManager.NETWORK_TYPE_EDGE -> "NETWORK_TYPE_EDGE"
                TelephonyManager.NETWORK_TYPE_EVDO_0 -> "NETWORK_TYPE_EVDO_0"
                TelephonyManager.NETWORK_TYPE_EVDO_A -> "NETWORK_TYPE_EVDO_A"
                TelephonyManager.NETWORK_TYPE_GPRS -> "NETWORK_TYPE_GPRS"
                TelephonyManager.NETWORK_TYPE_HSDPA -> "NETWORK_TYPE_HSDPA"
                TelephonyManager.NETWORK_TYPE_HSPA -> "NETWORK_TYPE_HSPA"
                TelephonyManager.NETWORK_TYPE_HSUPA -> "NETWORK_TYPE_HSUPA"
                TelephonyManager.NETWORK_TYPE_UMTS -> "NETWORK_TYPE_UMTS"
                TelephonyManager.NETWORK_TYPE_IDEN -> "NETWORK_TYPE_IDEN"
                else -> "NETWORK_TYPE_MOBILE"
            }
        }
        ConnectivityManager.TYPE_WIFI -> "NETWORK_TYPE_WIFI"
        else -> "NETWORK_TYPE_UNKNOWN"
    }
}

internal fun createFetchRequest(
    dataResponse: DataResponse?,
    user: HCUser?,
    sessionCount: Int,
    appId: Int
): ResultPayload {
    // Without response data there is nothing to send, so an empty payload is returned and user and
    // appId are ignored.
    if (dataResponse?.data == null) {
        return ResultPayload()
    }

    // A null user gives a null customer relationship, while the application relationship is always
    // built from appId.
    val customer = user?.let { DeviceCustomerRequest(it) }
    val application = DeviceApplicationRequest(DeviceApplicationData(id = appId))
    val dataRelationships = DeviceRelationships(customer, application)
    val deviceAttr = NDeviceAttributes(dataResponse, sessionCount)
    val dataRequest = NDeviceData(attributes = deviceAttr, relationships = dataRelationships)
    return ResultPayload(data = dataRequest)
}
