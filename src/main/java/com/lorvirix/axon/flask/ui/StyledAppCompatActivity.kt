package com.lorvirix.axon.flask.ui

import androidx.appcompat.app.AppCompatActivity

open class StyledAppCompatActivity : AppCompatActivity()
