/*
 * Three stages of loading, from not loaded through to loaded.
 */
package com.brisatia.enumerator

enum class LoadStateEnum {
    NOT_LOADED,
    LOADING,
    LOADED,
}
