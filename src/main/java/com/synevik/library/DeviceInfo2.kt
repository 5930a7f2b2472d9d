/*
 * Gson model of device and app details, each field bound to a snake_case JSON key and marked for
 * exposure. Public fields are set directly. Of the private ones, only free memory and network can
 * be changed here, through their setters; the rest stay null unless Gson fills them.
 */
package com.synevik.library

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

internal class DeviceInfo2 {

    @SerializedName("device_id")
    @Expose
    var deviceId: String? = null

    @SerializedName("locale")
    @Expose
    var locale: String? = null

    @SerializedName("sessions")
    @Expose
    var sessions = 0

    @SerializedName("first_launch")
    @Expose
    private var firstLaunch: String? = null

    @SerializedName("last_seen")
    @Expose
    private var lastSeen: String? = null

    @SerializedName("timezone")
    @Expose
    var timezone: String? = null

    @SerializedName("app_version")
    @Expose
    var appVersion: String? = null

    @SerializedName("device_manufacturer")
    @Expose
    var deviceManufacturer: String? = null

    @SerializedName("device_model")
    @Expose
    var deviceModel: String? = null

    @SerializedName("os_version")
    @Expose
    var osVersion: String? = null

    @SerializedName("device_total_space")
    @Expose
    private var deviceTotalSpace: Long? = null

    @SerializedName("device_free_space")
    @Expose
    private var deviceFreeSpace: Long? = null

    @SerializedName("device_free_memory")
    @Expose
    private var deviceFreeMemory: Long? = null

    @SerializedName("jailbroken")
    @Expose
    private var jailbroken: Boolean? = null

    @SerializedName("sdk_version")
    @Expose
    var sdkVersion: String? = null

    @SerializedName("network")
    @Expose
    private var network: String? = null

    /**
     * Takes a nullable value, so passing null clears a previously set amount.
     */
    fun setDeviceFreeMemory(deviceFreeMemory: Long?) {
        this.deviceFreeMemory = deviceFreeMemory
    }

    fun setNetwork(network: String?) {
        this.network = network
    }
}
