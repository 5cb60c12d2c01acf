/*
 * Reads Bluetooth state without throwing when it is unavailable: with no service or adapter it
 * reports not enabled, and with no default adapter it reports no paired device. Address matching
 * ignores letter case.
 */
package org.talberia.backbone.utils

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context

object BluetoothUtils {
    @JvmStatic
    fun isBluetoothEnabled(context: Context) =
            (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?)?.adapter?.isEnabled == true

    @JvmStatic
    @Suppress("DEPRECATION")
    fun isDevicePaired(address: String) =
            BluetoothAdapter.getDefaultAdapter()?.bondedDevices.orEmpty().any { it.address.equals(address, true) }
}
