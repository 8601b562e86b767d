// Stand-in for the Ketch download library's record and states (com.ketch.DownloadModel, com.ketch.Status).
package com.ketch

enum class Status { QUEUED, STARTED, PROGRESS, SUCCESS, CANCELLED, FAILED, PAUSED, DEFAULT }

data class DownloadModel(
    val url: String,
    val path: String,
    val fileName: String,
    val tag: String,
    val id: Int,
    val headers: HashMap<String, String>,
    val timeQueued: Long,
    val status: Status,
    val total: Long,
    val progress: Int,
    val speedInBytePerMs: Float,
    val lastModified: Long,
    val eTag: String,
    val metaData: String,
    val failureReason: String
)
