/*
 * Formats a bracketed class and method prefix plus an optional message and sends it to Logger at
 * debug or error level.
 */
package br.com.brisatia.ubookapp.utils

import com.brisatia.util.Logger

import java.util.Locale

/**
 * Utilitário para padronizar logs de debug/erro.
 */
class LoggerUtil {
    companion object {

        @JvmStatic
        fun debugFromClass(className: String, methodName: String) {
            debugFromClass(className, methodName, null)
        }

        @JvmStatic
        fun debugFromClass(className: String, methodName: String, message: String?) {
            // Null and empty messages both log just the prefix, such as "[Cls : run]"; otherwise a
            // space is added: "[Cls : run] done".
            val msg = message ?: ""
            Logger.d(
                String.format(
                    Locale.getDefault(),
                    "[%s : %s]%s", className, methodName, if (msg.isNotEmpty()) " $msg" else msg
                )
            )
        }

        @JvmStatic
        fun errorFromClass(className: String, methodName: String, message: String?) {
            // Same formatting as debugFromClass, sent to Logger.e instead.
            val msg = message ?: ""
            Logger.e(
                String.format(
                    Locale.getDefault(),
                    "[%s : %s]%s", className, methodName, if (msg.isNotEmpty()) " $msg" else msg
                )
            )
        }
    }
}
