package com.telnetro.readingsystem.search

/** Search in the documents of the reader view; the renderer stand-in searches nothing. */
interface ReaderDocumentSearch
