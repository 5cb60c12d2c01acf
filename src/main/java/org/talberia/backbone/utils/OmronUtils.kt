/*
 * Reports whether a task key exactly matches one of two fixed identifier strings.
 */
package org.talberia.backbone.utils

fun isOmronTask(taskKey: String?): Boolean {
    val omronTaskIds = arrayOf("b7c29473-96ec-44ae-ac8c-c71f9c8df954", "b47c87bc-b42b-4fac-8e27-d92962e38ff7")
    for (omronId in omronTaskIds) {
        // A null key never equals a listed string, so it returns false.
        if (omronId == taskKey) {
            return true
        }
    }
    return false
}
