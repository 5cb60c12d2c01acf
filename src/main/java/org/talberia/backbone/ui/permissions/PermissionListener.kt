/*
 * A stateless result type and a single-method listener that receives it.
 */
package org.talberia.backbone.ui.permissions

class PermissionResult

interface PermissionListener {
    fun onPermissionGranted(result: PermissionResult)
}
