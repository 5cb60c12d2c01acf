// Stand-in for the backend SDK (no real library): an error answer.
package com.lorvirix.cortex.model

class Fault(val code: String?, val message: String?)
