package com.cybenex.hechat.activities

import org.commonmark.parser.Parser
import org.commonmark.parser.delimiter.DelimiterProcessor
import io.noties.markwon.AbstractMarkwonPlugin

/**
 * Registers the given plugin on every builder passed to configureParser.
 */
private class TokenBuilderConfigurer(private val plugin: DelimiterProcessor) : AbstractMarkwonPlugin() {
    override fun configureParser(builder: Parser.Builder) {
        builder.customDelimiterProcessor(plugin)
    }
}
