/*
 * Maps short channel codes to display names for TV channels using a single when expression. Any
 * code not listed, including null, gives an empty string, so callers get no null back and need no
 * null check.
 */
package com.galradex.footprogram.utils

/**
 * Has no state and only one function, so it can be called from any thread without setup.
 */
object ChannelUtils {

    /**
     * Matching is exact and case-sensitive, so "frO" and "fro" give different names, and "b1"
     * never matches "b10" or "r1" "r10".
     */
    fun getChannelNameById(resName: String?): String {
        // Each branch compares resName with a string literal by equality. A null argument matches
        // no literal and falls through to the else branch, as does any unknown code.
        return when (resName) {
            "f" -> "Foot+"
            "f2" -> "MultiSport1"
            "f3" -> "MultiSport2"
            "f4" -> "MultiSport3"
            "f5" -> "MultiSport4"
            "f6" -> "MultiSport5"
            "f7" -> "MultiSport6"
            "c" -> "Canal+"
            "bw" -> "BEIN Sport web"
            "b1" -> "BEIN Sport 1"
            "b2" -> "BEIN Sport 2"
            "b3" -> "BEIN Sport 3"
            "b4" -> "BEIN Sport 4"
            "b5" -> "BEIN Sport 5"
            "b6" -> "BEIN Sport 6"
            "b7" -> "BEIN Sport 7"
            "b8" -> "BEIN Sport 8"
            "b9" -> "BEIN Sport 9"
            "c8" -> "C8"
            "b10" -> "BEIN Sport 10"
            "fr3" -> "France3"
            "fr3r" -> "France3 regions"
            "frO" -> "FranceO"
            "fr2" -> "France2"
            "fr4" -> "France4"
            "fro" -> "France Tv Sport"
            "cd" -> "Canal+ D\u00e9cal\u00e9"
            "e" -> "EuroSport"
            "e2" -> "EuroSport 2"
            "ep" -> "EuroSport player"
            "w9" -> "W9"
            "m6" -> "M6"
            "lc" -> "LCI"
            "l" -> "L'\u00e9quipe"
            "lw" -> "L'\u00e9quipe 21 Web"
            "t1" -> "TF1"
            "cs" -> "Canal Sport"
            "rs" -> "RMC Sport Story"
            "r1" -> "RMC Sport1"
            "r2" -> "RMC Sport2"
            "r3" -> "RMC Sport3"
            "r4" -> "RMC Sport4"
            "r5" -> "RMC Sport5 Live"
            "r6" -> "RMC Sport6 Live"
            "r7" -> "RMC Sport7 Live"
            "r8" -> "RMC Sport8 Live"
            "r9" -> "RMC Sport9 Live"
            "r10" -> "RMC Sport10 Live"
            "r11" -> "RMC Sport11 Live"
            "r12" -> "RMC Sport12 Live"
            "r13" -> "RMC Sport13 Live"
            "r14" -> "RMC Sport14 Live"
            "r15" -> "RMC Sport15 Live"
            "r16" -> "RMC Sport16 Live"
            "ra1" -> "RMC Access Sport 1"
            "ra2" -> "RMC Access Sport 2"
            "ra3" -> "RMC Access Sport 3"
            "tvr" -> "TVR"
            "tm" -> "TMC"
            "tx" -> "TFX"
            "cst" -> "CStar"
            "y" -> "YouTube"
            "om" -> "OM TV"
            "ol" -> "OL TV"
            "z" -> "ONZEO"
            else -> ""
        }
    }
}
