package com.brisatia.domain

/** The local record of a chapter's download. */
data class MyProductChapter(val chapterId: Long, val catalogId: Long, val downloaded: Boolean)
