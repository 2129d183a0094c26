package com.selraro.vikilitics.worker

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.selraro.vikilitics.VikiliticsManager
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException

/**
 * Takes every queued event and POSTs them to the collector as one JSON array of objects. When
 * that fails the events go back into the queue and the work is retried.
 */
class VikiliticsDispatchWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

  override fun doWork(): Result {
    val queue = VikiliticsManager.queue
    // read has emptied the queue, so these events live only in memory until the POST succeeds or
    // they are written back.
    val events = queue.read()
    if (events.isEmpty()) return Result.success()
    val body = RequestBody.create(JSON, JSONArray(events.map { JSONObject(it) }).toString())
    val request = Request.Builder().url(VikiliticsManager.collectorUrl).post(body).build()
    return try {
      // A non-2xx answer becomes an IOException so it takes the same write-back-and-retry path as
      // a network failure.
      client.newCall(request).execute().use { response ->
        if (!response.isSuccessful) throw IOException("collector answered ${response.code()}")
      }
      Result.success()
    } catch (e: IOException) {
      // Written-back events go after any queued meanwhile, so their order can change across
      // retries.
      events.forEach { queue.write(it) }
      Result.retry()
    }
  }

  private companion object {
    val JSON: MediaType = MediaType.get("application/json; charset=utf-8")
    val client = OkHttpClient()
  }
}
