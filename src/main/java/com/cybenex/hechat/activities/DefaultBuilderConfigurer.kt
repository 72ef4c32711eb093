package com.cybenex.hechat.activities

import wl.b_2
import wl.z0_2

private class DefaultBuilderConfigurer : b_2() {
    override fun a(builder: z0_2.a_2) {
        // Every builder given to a receives C(0); nothing else changes.
        builder.C(0)
    }
}
