/*
 * An immutable record of a session's identifier and why it completed.
 */
package org.talberia.backbone.omron.model.entity

import jp.co.ohq.ble.enumerate.OHQCompletionReason

class SessionData(val identifier: String, val completionReason: OHQCompletionReason)
