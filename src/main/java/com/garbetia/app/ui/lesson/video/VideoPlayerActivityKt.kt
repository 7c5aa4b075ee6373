/*
 * Declares file-private keys for lesson, videos, index and video id, plus a permission request
 * code.
 */
package com.garbetia.app.ui.lesson.video

private const val LESSON = "lesson"
private const val VIDEOS = "videos"
private const val INDEX = "index"
private const val VIDEO_ID = "VideoId"
private const val PERMISSION_REQUEST_CODE = 1001
