/*
 * Lets screens switch between a loading indicator and error display.
 */
package ru.briberia.android.ui

import ru.briberia.android.network.ApiError

interface LoadingStates {
    fun showLoading()
    fun showError(error: ApiError.Error)
}
