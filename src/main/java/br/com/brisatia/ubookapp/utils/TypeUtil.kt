/*
 * Static helpers, exposed to Java through @JvmStatic, for building ArrayLists and for reading
 * values with a fallback. They cover list lookups, nullable strings and numeric conversion from
 * untyped objects. Each converter starts from the default and replaces it only when the object has
 * one of the handled types. Conversion exceptions are swallowed, so callers always get a value
 * back.
 */
package br.com.brisatia.ubookapp.utils

import kotlin.jvm.JvmStatic

object TypeUtil {
    @JvmStatic
    fun createEmptyStringArrayList(): ArrayList<String> {
        return ArrayList()
    }

    @JvmStatic
    fun <T> createArrayList(vararg elements: T): ArrayList<T> {
        val arrayList = ArrayList<T>()
        // An empty vararg skips addAll and returns a new empty list.
        if (elements.isNotEmpty()) {
            arrayList.addAll(elements.asList())
        }

        return arrayList
    }

    @JvmStatic
    fun getSafeStringFromList(list: List<String>?, index:  Int): String {
        return getSafeStringFromList(list, index,"")
    }

    @JvmStatic
    fun getSafeStringFromList(list: List<String>?, index: Int, defaultValue: String): String {
        if (list == null) {
            return defaultValue
        }

        // An index equal to or past the size returns the default. For example, with a size of 3
        // and an index of 3, the result is "".
        return if (index <= list.size - 1) list[index] ?: defaultValue else defaultValue
    }

    @JvmStatic
    fun getSafeString(value:  String?): String {
        return getSafeString(value,"")
    }

    @JvmStatic
    fun getIntFromObject(obj: Any?, defaultValue: Int): Int {
        var objResult = defaultValue
        try {
            // Fractional numbers truncate toward zero (3.9 gives 3), and a Long keeps only its low
            // 32 bits. Strings must parse as whole numbers: "12" gives 12, while "1.5" or "abc"
            // throw, are caught and leave the default. Unlisted types such as Short return the
            // default.
            when (obj) {
                is Int -> {
                    objResult = obj
                }
                is Double -> {
                    objResult = obj.toInt()
                }
                is Float -> {
                    objResult = obj.toInt()
                }
                is Long -> {
                    objResult = obj.toInt()
                }
                is String -> {
                    objResult = obj.toInt()
                }
            }
        } catch (e: Exception) {}
        return objResult
    }

    @JvmStatic
    fun getStringFromObject(obj: Any?, defaultValue: String): String {
        var objResult = defaultValue
        try {
            // Only an actual String is returned; numbers and other objects are not converted and
            // give the default.
            if (obj is String) {
                objResult = obj
            }
        } catch (e: Exception) {}
        return objResult
    }

    @JvmStatic
    fun getDoubleFromObject(obj: Any?, defaultValue: Double): Double {
        var objResult = defaultValue
        try {
            // Unlike the Int and Long versions, a String is not parsed here and returns the
            // default.
            when (obj) {
                is Double -> {
                    objResult = obj
                }
                is Int -> {
                    objResult = obj.toDouble()
                }
                is Float -> {
                    objResult = obj.toDouble()
                }
                is Long -> {
                    objResult = obj.toDouble()
                }
            }
        } catch (e: Exception) {}
        return objResult
    }

    @JvmStatic
    fun getFloatFromObject(obj: Any?, defaultValue: Float): Float {
        var objResult = defaultValue
        try {
            // Int, Long and Double values may lose precision when narrowed to Float.
            when (obj) {
                is Float -> {
                    objResult = obj
                }
                is Int -> {
                    objResult = obj.toFloat()
                }
                is Double -> {
                    objResult = obj.toFloat()
                }
                is Long -> {
                    objResult = obj.toFloat()
                }
            }
        } catch (e: Exception) {}

        return objResult
    }

    @JvmStatic
    fun getLongFromObject(obj: Any?, defaultValue: Long): Long {
        var objResult = defaultValue
        try {
            // Double and Float truncate toward zero. A String must be a whole number, so "5.0"
            // throws, is caught and gives the default.
            when (obj) {
                is Long -> {
                    objResult = obj
                }
                is Int -> {
                    objResult = obj.toLong()
                }
                is Double -> {
                    objResult = obj.toLong()
                }
                is Float -> {
                    objResult = obj.toLong()
                }
                is String -> {
                    objResult = obj.toLong()
                }
            }
        } catch (e: Exception) {}
        return objResult
    }

    @JvmStatic
    fun getSafeString(value:  String?, defaultValue: String): String {
        if(value == null){
            return defaultValue
        }

        return value
    }
}
