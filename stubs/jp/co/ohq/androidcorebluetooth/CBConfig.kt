// Stand-in for the monitor vendor's BLE SDK (not the SDK itself): the settings keys and values the app passes.
package jp.co.ohq.androidcorebluetooth

object CBConfig {
    enum class Key { CreateBondOption, RemoveBondOption, AssistPairingDialogEnabled, AutoPairingEnabled, UseRefreshWhenDisconnect }
    enum class CreateBondOption { UsedBeforeGattConnection }
    enum class RemoveBondOption { NotUse }
}
