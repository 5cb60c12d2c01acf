package com.lorvirix.axon.flask.models

class StudyConfiguration(val name: String, val colorPrimary: Int, val displayLanguageSelector: Boolean)
