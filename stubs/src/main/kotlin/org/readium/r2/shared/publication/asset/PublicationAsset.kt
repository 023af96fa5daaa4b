/*
 * Stand-in for Readium's readium-shared 2.x PublicationAsset (see UserException.kt): the file or
 * package a publication is opened from.
 */
package org.readium.r2.shared.publication.asset

interface PublicationAsset
