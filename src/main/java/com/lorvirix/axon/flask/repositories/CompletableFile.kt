package com.lorvirix.axon.flask.repositories

/** Told when a file transfer ends: a null error means it succeeded. */
fun interface CompletableFile {
    fun complete(error: Throwable?)
}
