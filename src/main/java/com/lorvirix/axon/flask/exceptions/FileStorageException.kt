package com.lorvirix.axon.flask.exceptions

class FileStorageException(message: String, cause: Throwable? = null) : Exception(message, cause)
