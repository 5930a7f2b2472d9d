/*
 * Carries device and app attributes under Gson field names, with a constructor that builds them
 * from a DataResponse.
 */
package com.synevik.library

import android.os.Build
import com.google.gson.annotations.SerializedName

data class NDeviceAttributes(
        @SerializedName("sessions") val sessions: Int? = null,
        @SerializedName("app_version") val appVersion: String? = null,
        @SerializedName("device_id") val deviceId: String? = null,
        @SerializedName("device_manufacturer") val deviceManufacturer: String? = null,
        @SerializedName("id") val id: Int? = null,
        @SerializedName("sdk_version") val sdkVersion: String? = null,
        @SerializedName("locale") val locale: String? = null,
        @SerializedName("device_name") val deviceName: String? = null,
        @SerializedName("device_model") val deviceModel: String? = null,
        @SerializedName("os_version") val osVersion: String? = null,
        @SerializedName("timezone") val timezone: String? = null)
{
    /**
     * Each attribute is read through the nested data chain, so a null response or a missing level
     * leaves that field null. The id is kept only when positive, so 0 or -1 becomes null. The
     * device name comes from Build.MODEL on the running device, not from the response.
     */
    internal constructor(data: DataResponse?, id: Int) : this(
            data?.data?.attributes?.sessions,
            data?.data?.attributes?.appVersion,
            data?.data?.attributes?.deviceId,
            data?.data?.attributes?.deviceManufacturer,
            if (id > 0) id else null,
            data?.data?.attributes?.sdkVersion,
            data?.data?.attributes?.locale,
            Build.MODEL,
            data?.data?.attributes?.deviceModel,
            data?.data?.attributes?.osVersion,
            data?.data?.attributes?.timezone
    )
}
