/*
 * Three no-argument photo actions: take, choose from the library, or delete.
 */
package com.seldevo.invoice.callback

interface SelectPhotoCallback {
    fun takePhoto()
    fun chooseFromLibrary()
    fun deletePhoto()
}
