package com.cybenex.hechat.activities

import org.commonmark.parser.Parser
import app.markdown.q0_2
import io.noties.markwon.AbstractMarkwonPlugin

/**
 * Registers the given plugin on every builder passed to f.
 */
private class TokenBuilderConfigurer(private val plugin: q0_2) : AbstractMarkwonPlugin() {
    override fun f(builder: Parser.Builder) {
        builder.j(plugin)
    }
}
