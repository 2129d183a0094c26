package com.selraro.vikilitics.util

import android.content.Context
import org.json.JSONObject
import java.io.File

/**
 * A queue of events kept in a file in the app's files dir, one JSON object a line, so events
 * survive the process. [read] hands out every entry once and empties the queue.
 */
internal class SingleReadStringMapQueue(context: Context) {

  private val file = File(context.filesDir, "vikilitics_queue")

  @Synchronized
  fun write(map: Map<String, String>) {
    // JSONObject escapes newlines inside values, so each entry stays on one line and read can
    // split by line.
    file.appendText(JSONObject(map).toString() + "\n")
  }

  @Synchronized
  fun read(): List<Map<String, String>> {
    if (!file.exists()) return emptyList()
    val entries = file.readLines().filter { it.isNotBlank() }.map { line ->
      val json = JSONObject(line)
      // Every value was written from a Map<String, String>, so getString reads each one back as
      // written.
      json.keys().asSequence().associateWith { json.getString(it) }
    }
    // Read and delete share one lock with write, so an entry is handed out exactly once. The next
    // write recreates the file.
    file.delete()
    return entries
  }
}
