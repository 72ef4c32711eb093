package com.cybenex.hechat.activities

import io.noties.markwon.AbstractMarkwonPlugin
import io.noties.markwon.core.MarkwonTheme

private class DefaultBuilderConfigurer : AbstractMarkwonPlugin() {
    override fun configureTheme(builder: MarkwonTheme.Builder) {
        // Every builder given to configureTheme gets headingBreakHeight(0); nothing else changes.
        builder.headingBreakHeight(0)
    }
}
