/*
 * Maps short string keys to drawable resource IDs from the app's generated R class through a
 * single when expression, with a launcher-icon fallback.
 */
package com.galradex.footprogram.utils

import com.galradex.footprogram.R

/**
 * Holds no state, so getImageResourceById can be called directly on ImageUtils without any setup.
 */
object ImageUtils {
    // Utility method to get the resource ID of an image by its name
    fun getImageResourceById(resName: String?): Int {
        // Keys are matched exactly and case-sensitively, so "frO" and "fro" are separate branches.
        // A null, empty or unlisted key falls to else and returns R.drawable.ic_launcher rather
        // than failing, so a missing mapping shows the launcher icon instead of an error. Most
        // keys share the drawable's name, but not every branch does, so the returned resource must
        // be read here rather than assumed from the key. Adding an image means adding both the
        // drawable and a branch here, since nothing looks resources up by name at run time.
        return when (resName) {
            "e" -> R.drawable.e
            "f" -> R.drawable.f
            "z" -> R.drawable.z
            "y" -> R.drawable.y
            "e2" -> R.drawable.e2
            "e3" -> R.drawable.e3
            "ol" -> R.drawable.ol
            "om" -> R.drawable.om
            "c" -> R.drawable.c
            "l" -> R.drawable.l
            "b1" -> R.drawable.b1
            "b2" -> R.drawable.b2
            "b3" -> R.drawable.b3
            "b4" -> R.drawable.b4
            "b5" -> R.drawable.b5
            "b6" -> R.drawable.b6
            "b7" -> R.drawable.b7
            "b8" -> R.drawable.b8
            "b9" -> R.drawable.b9
            "c8" -> R.drawable.c8
            "bw" -> R.drawable.bw
            "cd" -> R.drawable.cd
            "cs" -> R.drawable.cs
            "ep" -> R.drawable.ep
            "ff" -> R.drawable.ff
            "m6" -> R.drawable.m6
            "lc" -> R.drawable.lc
            "lw" -> R.drawable.lw
            "t1" -> R.drawable.t1
            "rs" -> R.drawable.rs
            "tm" -> R.drawable.tm
            "tx" -> R.drawable.tx
            "w9" -> R.drawable.w9
            "b10" -> R.drawable.b10
            "cst" -> R.drawable.cst
            "frO" -> R.drawable.fro
            "fro" -> R.drawable.frs
            "te0" -> R.drawable.te0
            "te1" -> R.drawable.te1
            "te2" -> R.drawable.te2
            "te3" -> R.drawable.te3
            "te4" -> R.drawable.te4
            "te5" -> R.drawable.te5
            "te6" -> R.drawable.te6
            "te7" -> R.drawable.te7
            "te8" -> R.drawable.te8
            "tvr" -> R.drawable.tvr
            "fr3r" -> R.drawable.fr3r
            "f2" -> R.drawable.f2
            "f3" -> R.drawable.f3
            "f4" -> R.drawable.f4
            "f5" -> R.drawable.f5
            "f6" -> R.drawable.f6
            "f7" -> R.drawable.f7
            "r1" -> R.drawable.r1
            "r2" -> R.drawable.r2
            "r3" -> R.drawable.r3
            "r4" -> R.drawable.r4
            "r5" -> R.drawable.r5
            "r6" -> R.drawable.r6
            "r7" -> R.drawable.r7
            "r8" -> R.drawable.r8
            "r9" -> R.drawable.r9
            "fr2" -> R.drawable.fr2
            "fr3" -> R.drawable.fr3
            "fr4" -> R.drawable.fr4
            "r10" -> R.drawable.r10
            "r11" -> R.drawable.r11
            "r12" -> R.drawable.r12
            "r13" -> R.drawable.r13
            "r14" -> R.drawable.r14
            "r15" -> R.drawable.r15
            "r16" -> R.drawable.r16
            "ra1" -> R.drawable.ra1
            "ra2" -> R.drawable.ra2
            "ra3" -> R.drawable.ra3
            else -> R.drawable.ic_launcher
        }
    }
}
