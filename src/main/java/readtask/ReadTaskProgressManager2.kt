/*
 * Tracks a reading task. fetcherTask loads the goal from the welfare read_task endpoint, and a
 * once-a-second main-thread tick compares the given ReadDuration against that goal. Once the goal
 * is reached, the task is marked finished, the duration's event fires and a tracking event is
 * sent. Set the duration before starting, because the check does nothing without it, and call
 * release when done.
 */
package readtask

import android.app.Activity
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import com.torbedor.app.net.api.http
import com.torbedor.app.net.api.httpGeneric
import com.torbedor.iReader.adThird.ThirdPartyTracker
import com.torbedor.iReader.task.ReadDuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.json.JSONObject

class ReadTaskProgressManager2(private val activity: Activity) {

    private val handler = Handler(Looper.getMainLooper())

    /**
     * SupervisorJob keeps one failed request from cancelling the scope; release cancels the scope
     * for good.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private var styleType = 0

    private var readDuration: ReadDuration? = null

    private var sensorsInfo: JSONObject? = null

    private var targetMillis = 0L

    private var finished = false

    private var running = false

    private var taskId = 0

    private val tick = object : Runnable {
        override fun run() {
            check()
            if (running) {
                handler.postDelayed(this, 1000)
            }
        }
    }

    fun setDefaultStyleType(styleType: Int) {
        this.styleType = styleType
    }

    fun setReadTaskReadDuration(readDuration: ReadDuration) {
        this.readDuration = readDuration
    }

    fun setSensorsInfo(sensorsInfo: JSONObject) {
        this.sensorsInfo = sensorsInfo
    }

    fun fetcherTask(id: Int, delayMillis: Int) {
        taskId = id
        // The request is launched after the delay; release removes it if it hasn't run yet.
        handler.postDelayed({
            scope.launch {
                val body = httpGeneric<String>("${http().getHostPath()}/welfare/read_task") {
                    querys(mapOf("style" to styleType, "id" to id))
                    appendSignParams()
                }.getOrNull() ?: return@launch
                runCatching { JSONObject(body) }.getOrNull()?.let {
                    // The server sends seconds, so a target of 30 becomes 30000 ms.
                    targetMillis = it.optLong("target", 0) * 1000
                    finished = it.optBoolean("finished", false)
                }
            }
        }, delayMillis.toLong())
    }

    fun startReadTask() {
        // This guard keeps a second start from posting a second tick loop.
        if (!running) {
            running = true
            handler.post(tick)
        }
    }

    fun pauseReadTask() {
        running = false
        handler.removeCallbacks(tick)
    }

    fun onResumeFromFragment(fragment: Fragment) {
        // Refetches at once with the last id, unless the task is finished or the fragment is
        // detached.
        if (!finished && fragment.isAdded) {
            fetcherTask(taskId, 0)
        }
    }

    fun onDetachFromFragment() {
        pauseReadTask()
    }

    fun release() {
        pauseReadTask()
        handler.removeCallbacksAndMessages(null)
        scope.cancel()
    }

    private fun check() {
        val duration = readDuration ?: return
        // Nothing happens until a positive target has been fetched, and the finished flag stops
        // repeats.
        if (finished || targetMillis <= 0 || duration.finalReadDuration < targetMillis) {
            return
        }
        // Set before reporting, so the event and the tracking fire only once per task.
        finished = true
        duration.event(true)
        // The sensors info is copied through its string form, so adding style leaves the stored
        // object unchanged.
        ThirdPartyTracker.trackEvent("read_task_finish", JSONObject((sensorsInfo ?: JSONObject()).toString()).put("style", styleType))
    }
}
