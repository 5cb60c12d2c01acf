// Stand-in for the monitor vendor's BLE SDK (not the SDK itself): the enums the app and the stand-in device use.
package jp.co.ohq.ble.enumerate

enum class OHQCompletionReason { Canceled, Disconnected, ConnectionTimedOut }

enum class OHQDetailedState { Connecting, Disconnected }

enum class OHQSessionOptionKey { ConnectionWaitTimeKey, ReadMeasurementRecordsKey }
