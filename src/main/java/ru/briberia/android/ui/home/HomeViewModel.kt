package ru.briberia.android.ui.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class HomeViewModel : ViewModel() {
	private val scrollToTop = MutableLiveData<Boolean>()
	private val openBestSecrets = MutableLiveData<Unit>()

	/** Emits true and then false when the home screen should scroll to top */
	fun scrollEvents(): LiveData<Boolean> {
		return scrollToTop
	}

	fun openBestSecretsEvents(): LiveData<Unit> {
		return openBestSecrets
	}

	fun scrollHomeToTop() {
		// setValue must run on the main thread; observers see true, then false stays stored for
		// later observers.
		scrollToTop.value = true
		scrollToTop.value = false
	}

	fun openBestSecrets() {
		openBestSecrets.value = Unit
	}
}
