/*
 * An immutable address and rssi pair built from each scan entry.
 */
package org.talberia.backbone.omron.model.entity

class DiscoveredDevice(val address: String, val rssi: Int)
