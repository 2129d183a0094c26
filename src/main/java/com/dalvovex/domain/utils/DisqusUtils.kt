/*
 * Builds a signed single-sign-on payload for Disqus. User fields go into a JSON object, which is
 * Base64-encoded as the message. An HMAC-SHA1 over the message and a Unix-seconds timestamp is
 * then hex-encoded and placed between them in the returned string.
 */
package com.dalvovex.domain.utils

import android.util.Base64
import java.util.Calendar
import java.util.Formatter
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlin.text.Charsets
import org.json.JSONObject

object DisqusUtils {

    private fun toHexString(bytes: ByteArray): String {
        return Formatter().use { formatter ->
            for (b in bytes) {
                // %02x on a signed byte prints its unsigned two's-complement value, so each byte
                // yields exactly two lowercase hex digits; for example, -1 gives ff.
                formatter.format("%02x", b)
            }
            formatter.toString()
        }
    }

    private fun calculateRFC2104HMAC(data: String, key: String): String {
        val signingKey = SecretKeySpec(key.toByteArray(), "HmacSHA1")
        val mac = Mac.getInstance("HmacSHA1")
        mac.init(signingKey)
        val rawHmac = mac.doFinal(data.toByteArray())
        return toHexString(rawHmac)
    }


    fun getSSOPayload(userId: String, username: String, email: String, profileUrl: String?, secretKey: String): String{
        val data = JSONObject()
        data.put("id", userId)
        data.put("username", username)
        data.put("email", email)
        // When profileUrl is null, the avatar key is left out of the JSON entirely.
        profileUrl?.let { data.put("avatar", it) }

        // NO_WRAP keeps line breaks out of the message, so the returned string holds just the
        // three space-separated fields.
        val message = Base64.encode(data.toString().toByteArray(), Base64.NO_WRAP).toString(Charsets.UTF_8)
        val timestamp = Calendar.getInstance().timeInMillis / 1000
        // The signed text is the message and timestamp joined by one space, while the returned
        // string inserts the HMAC between them.
        val hmac = DisqusUtils.calculateRFC2104HMAC("$message $timestamp", secretKey)

        return "$message $hmac $timestamp"
    }
}
