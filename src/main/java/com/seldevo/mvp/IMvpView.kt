/*
 * Implementers supply the MvpControl that fans lifecycle calls out to presenters.
 */
package com.seldevo.mvp

interface IMvpView {

    fun getMvpControl(): MvpControl

}
