/*
 * Loads per-app and total Wi-Fi data usage for a chosen date range and hands the outcome to
 * observers through LiveData as loading, success or error. Each call to fetchDataUsage posts
 * loading first, then runs two repository queries and combines them into one DataUsageAll.
 * fetchFirstLaunchDate works on its own and posts a date that can serve as the earliest selectable
 * bound.
 */
package app.datausage

import android.app.Application
import android.net.ConnectivityManager
import androidx.core.util.Pair
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.speedtest.model.DataUsageAll
import app.system.AppLog
import com.ixnebex.speedtesttv.repo.CommonRepository
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import java.util.Date
import usage.UsageManagerHelper
import util.Resource

class DataUsageViewModel(application: Application) : AndroidViewModel(application) {

  companion object {

    private const val TAG = "DataUsageViewModel"
  }

  private val usageResult = MutableLiveData<Resource<DataUsageAll>>()
  private val firstLaunchDate = MutableLiveData<Date>()

  private val repository = UsageManagerHelper.getInstance(application)
  private var fetchJob: Job? = null

  /**
   * Both bounds of selection must be non-null; their epoch milliseconds go to each query, and a
   * null bound throws inside the query and is posted as an error below.
   */
  fun fetchDataUsage(selection: Pair<Date, Date>) {
    usageResult.postValue(Resource.loading(true))
    // A newer selection cancels the earlier fetch, so its result can no longer be posted last.
    fetchJob?.cancel()
    fetchJob = viewModelScope.launch {
      // Both queries run in parallel on the IO dispatcher
      val scope = CoroutineScope(Job())
      val appsDataUsage =
        scope.async(Dispatchers.IO) {
          AppLog.log(TAG, "fetchDataUsage() START DATE - ${selection.first}")
          AppLog.log(TAG, "fetchDataUsage() END DATE - ${selection.second}")
          // Drops apps with no traffic and orders the rest largest first, so totals 0, 500 and
          // 2000 become 2000, 500.
          repository.getAppsDataUsage(selection.first!!.time, selection.second!!.time)
            .filter { it.dataUsage.totalBytes > 0 }
            .sortedByDescending { it.dataUsage.totalBytes }
        }
      val dataUsageTotal =
        scope.async(Dispatchers.IO) {
          repository.getTotalDataUsage(
            selection.first!!.time,
            selection.second!!.time,
            ConnectivityManager.TYPE_WIFI
          )
        }
      // A failure in either query is rethrown by its await here, so one failed query turns the
      // whole result into an error.
      try {
        val result =
          DataUsageAll(appsDataUsage.await(), dataUsageTotal.await())
        usageResult.postValue(Resource.success(result))
      } catch (ex: CancellationException) {
        throw ex
      } catch (ex: Exception) {
        usageResult.postValue(Resource.error(ex))
        AppLog.e(TAG, ex, "fetchDataUsage()")
      }
    }
  }

  /**
   * Exposes the mutable holder itself, so a caller is able to post into it.
   */
  fun getUsageResult(): MutableLiveData<Resource<DataUsageAll>> = usageResult

  fun fetchFirstLaunchDate() {
    viewModelScope.launch(Dispatchers.IO) {
      val date = CommonRepository.getInstance(getApplication<Application>()).getFirstLaunchDate()
      // When no launch date is stored, the current time is used.
      firstLaunchDate.postValue(date ?: Date())
    }
  }

  fun getFirstLaunchDate(): MutableLiveData<Date> = firstLaunchDate
}
