/*
 * Fixed set of nine word-form constants, ordered as declared.
 */
package com.garbetia.app.core.cache.models

enum class WORD_FORM {
    eComparative,
    eFuture,
    ePast,
    ePerfect,
    ePlural,
    eProgressive,
    eSForm,
    eSuperlative,
    eWord
}
