/*
 * Converts compact date codes and "date T time" strings into display text, separate date and time
 * parts, and Date objects. getTime builds a "yyyy-MM-ddTHH:mm" string that getDateFromString
 * parses, while getDate and getPrettyTime split such strings at the first "T".
 */
package com.galradex.footprogram.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DateUtils {
    fun getPrettyDate(date: String?): String? {
        if (date== "pjr") {
            return "Les Matches d'aujourd'hui"
        }
        // Characters 1 to 6 hold day, month and two-digit year, and index 0 is skipped, so
        // "d150324" becomes "15-03-2024". Input shorter than 7 characters throws, and a null date
        // puts "null" in each part.
        val dd = date?.substring(1, 3)
        val mm = date?.substring(3, 5)
        val yy = date?.substring(5, 7)
        return "$dd-$mm-20$yy"
    }

    fun getDayDate(date: String?): String? {
        if (date== "pjr") {
            val calendarInstance = Calendar.getInstance(TimeZone.getTimeZone("Europe/Paris"))
            calendarInstance.time = Date()
            // Unlike the coded branch, these parts are not zero-padded and the Paris zone is used,
            // so 5 March 2024 gives "5-3-2024". MONTH is zero-based, hence the +1.
            return ("" + calendarInstance[Calendar.DAY_OF_MONTH] + "-" + (calendarInstance[Calendar.MONTH] + 1) + "-" + calendarInstance[Calendar.YEAR])
        }
        val dd = date?.substring(1, 3)
        val mm = date?.substring(3, 5)
        val yy = date?.substring(5, 7)
        return "$dd-$mm-20$yy"
    }

    fun getDate(date: String?): String {
        // A null date throws here through !!. "2024-03-15T20:45" returns "2024-03-15", and a
        // string without "T" comes back unchanged.
        if (date?.contains("T")!!) {
            val index: Int = date.indexOf("T")
            return date.substring(0, index)
        }
        return date
    }

    fun getTime(date: String?, time: String): String {
        if (isCompleteDate(time)) {
            return time
        }
        val dd = date?.substring(1, 3)
        val mm = date?.substring(3, 5)
        val yy = date?.substring(5, 7)
        // With the same code layout as getPrettyDate, "d150324" and "20:45" give
        // "2024-03-15T20:45", the pattern getDateFromString expects.
        return "20$yy-$mm-${dd}T$time"
    }

    fun getPrettyTime(date: String?): String {
        if (date?.contains("T")!!) {
            val index: Int = date.indexOf("T")
            val end: Int = date.length
            return date.substring(index + 1, end)
        }
        return date
    }

    fun getDateFromString(dateStringFormat: String): Date {
        val outputFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.getDefault())
        return outputFormat.parse(dateStringFormat)
    }

    fun getDateFromStringDdMmYyyy(dateStringFormat: String): Date {
        val outputFormat = SimpleDateFormat("dd-MM-yyyy'T'HH:mm", Locale.getDefault())
        return outputFormat.parse(dateStringFormat)
    }

    fun getNextCurrentDate(): String {
        val tomorrow = Calendar.getInstance()
        tomorrow.time = Date()
        tomorrow.add(Calendar.DATE, 1)
        val dateFormat = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())
        return dateFormat.format(tomorrow.time)
    }

    private fun isCompleteDate(dateStringFormat: String): Boolean {
        return dateStringFormat.contains("T")
    }
}
