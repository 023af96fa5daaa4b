/*
 * Stand-in for Readium's readium-shared 2.x ContentProtectionService (see UserException.kt): what a
 * protection tells the reader about the publication's restrictions and the user's rights.
 */
package org.readium.r2.shared.publication.services

import org.readium.r2.shared.UserException
import org.readium.r2.shared.publication.Publication

interface ContentProtectionService : Publication.Service {
    val isRestricted: Boolean
    val error: UserException?
    val credentials: String?
    val rights: UserRights

    interface UserRights {
        val canCopy: Boolean
        val canPrint: Boolean
        fun canCopy(text: String): Boolean
        fun copy(text: String): Boolean
        fun canPrint(pageCount: Int): Boolean
        fun print(pageCount: Int): Boolean
    }
}
