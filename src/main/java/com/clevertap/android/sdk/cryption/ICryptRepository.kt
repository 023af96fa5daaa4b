/*
 * Declares storage for an encryption level and a count of failed migrations.
 */
package com.clevertap.android.sdk.cryption

interface ICryptRepository {
    fun updateEncryptionLevel(configEncryptionLevel: Int)
    fun storedEncryptionLevel(): Int
    fun updateMigrationFailureCount(migrationSuccessful: Boolean)
    fun migrationFailureCount(): Int
}
