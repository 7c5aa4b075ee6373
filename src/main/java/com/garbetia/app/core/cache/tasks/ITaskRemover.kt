/*
 * Declares a single operation, remove, with no arguments or result.
 */
package com.garbetia.app.core.cache.tasks

interface ITaskRemover {
    fun remove()
}
