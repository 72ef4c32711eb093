package com.cybenex.hechat.activities

import app.markdown.f1_2
import app.markdown.q0_2
import wl.b_2

/**
 * Registers the given plugin on every builder passed to f.
 */
private class TokenBuilderConfigurer(private val plugin: q0_2) : b_2() {
    override fun f(builder: f1_2.a_2) {
        builder.j(plugin)
    }
}
