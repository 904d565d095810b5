package com.normebex.qomoti.util

// Модель цитати
data class Quote(
    val id: String,
    val category: String,
    val text: String,
    val author: String? = null
)
