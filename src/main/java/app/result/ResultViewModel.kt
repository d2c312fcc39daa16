/*
 * Starts background sync work once when the view model is created and loads a saved speed test
 * result by id for observers. Both jobs run on the IO dispatcher, so results go out through
 * postValue.
 */
package app.result

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.speedtest.entity.SpeedTestResult
import com.ixnebex.speedtesttv.repo.CommonRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tracking.EventTracker
import app.system.AppLog

class ResultViewModel(application: Application) : AndroidViewModel(application) {

  companion object {

    private const val TAG = "ResultViewModel"
  }

  private val results = MutableLiveData<SpeedTestResult>()

  private val repository = CommonRepository.getInstance(application)

  private var isLoading = false

  init {
    // isLoading is always false at this point, so the block runs once per instance.
    if (!isLoading) {
      viewModelScope.launch(Dispatchers.IO) {
        // Steps run in order, and an exception in one stops the later ones and leaves isLoading
        // true.
        setLoading(true)
        repository.updateFcmToken()
        repository.sendPendingSpeedTests()
        EventTracker.trackEvent(application, "save_data_usage")
        setLoading(false)
      }
    }
  }

  private fun setLoading(value: Boolean) {
    isLoading = value
  }

  fun fetchSpeedTest(id: Long) {
    viewModelScope.launch(Dispatchers.IO) {
      AppLog.log(TAG, "fetchSpeedTest() - id : $id")
      // Calls made in quick succession may post in any order, so the last value seen is not
      // necessarily for the last id.
      results.postValue(repository.getSpeedTest(id))
    }
  }

  fun getResults(): LiveData<SpeedTestResult> = results
}
