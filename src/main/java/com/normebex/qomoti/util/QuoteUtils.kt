/*
 * Reads a raw JSON array of quotes and builds Quote models in the device language. Text, category
 * and author are objects keyed by language code: blank text skips the entry, category falls back
 * to a fixed label, and author falls back to null. Unparsable JSON gives an empty list; bad or
 * null elements are logged and skipped.
 */
package com.normebex.qomoti.util

import android.content.Context
import android.util.Log
import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.Locale
import org.json.JSONArray

fun getDeviceLanguage(): String = Locale.getDefault().language

fun loadQuotesFromRaw(context: Context, rawResId: Int): List<Quote> {
    // Read once per call; keys must match it exactly, e.g. "uk", with no fallback to another
    // language when a quote lacks it.
    val lang = getDeviceLanguage()
    val inputStream = context.resources.openRawResource(rawResId)
    val jsonString = BufferedReader(InputStreamReader(inputStream, Charsets.UTF_8))
        .use { it.readText() }

    val jsonArray = try {
        JSONArray(jsonString)
    } catch (e: Exception) {
        Log.e("QuoteLoader", "Invalid JSON in rawResId=$rawResId", e)
        return emptyList()
    }

    val quotes = mutableListOf<Quote>()
    for (i in 0 until jsonArray.length()) {
        val obj = jsonArray.optJSONObject(i)
        if (obj == null) {
            Log.w("QuoteLoader", "Skipping null element at index=$i in rawResId=$rawResId")
            continue
        }

        try {
            // A missing id becomes unknown_ plus the index, e.g. unknown_3.
            val id = obj.optString("id", "unknown_$i")

            val text = obj.optJSONObject("texts")
                ?.optString(lang, "")
                ?.trim()
                ?: ""
            if (text.isBlank()) {
                Log.w("QuoteLoader", "Skipping empty text at index=$i id=$id")
                continue
            }

            val category = obj.optJSONObject("category")
                ?.optString(lang, "")
                ?.trim()
                .orEmpty()
                .ifBlank { "Без категорії" }

            // уніфікований підхід для author — аналогічно до text і category
            val author = obj.optJSONObject("author")
                ?.optString(lang, "")
                ?.trim()
                ?.takeIf { it.isNotBlank() }

            quotes.add(Quote(id = id, category = category, text = text, author = author))
        } catch (e: Exception) {
            Log.e("QuoteLoader", "Skipping broken quote object at index=$i", e)
        }
    }

    return quotes
}
