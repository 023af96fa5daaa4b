/*
 * The stages of a download queue row, stored by their names.
 */
package com.brisatia.enumerator

enum class DownloadStateEnum {
    ON_QUEUE,
    PROCESSING,
    DOWNLOADING,
    DOWNLOADED,
    DOWNLOADED_PARTIAL,
    ERROR,
    NOT_ON_QUEUE,
}
