/*
 * Stand-in for Readium's readium-shared 2.x (org.readium.kotlin-toolkit:readium-shared), which no
 * registry here serves: only the members UBReadiumContentProtection uses, in Readium's shapes.
 */
package org.readium.r2.shared

open class UserException(message: String? = null, cause: Throwable? = null) : Exception(message, cause)
