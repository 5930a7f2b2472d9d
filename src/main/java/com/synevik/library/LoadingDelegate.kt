/*
 * Gives subclasses loading flags and upload progress for one attachment, from a ChatMessageSender
 * resolved through KoinHolder under the "hc_sdk" qualifier. attachFile checks whether the file is
 * uploading and, if so, registers this object as its listener. stop, onFinished and restart all go
 * through subscribe.
 */
package com.synevik.library

import org.koin.core.Koin
import com.synevik.library.KoinComponent
import org.koin.core.component.inject
import org.koin.core.qualifier.named

/**
 * This class represents the file uploading state,
 * can show and hide progress
 * */
internal abstract class LoadingDelegate : KoinComponent, ChatMessageSender.FileListener {
  companion object

  /**
   * Read from nextId on first access to id, then fixed.
   */
  private val maxProgress by lazy {
    uploadManager.nextId()
  }

  override val id: Int get() = maxProgress
  private var fileName: String? = null

  private val uploadManager: ChatMessageSender by inject(qualifier = named("hc_sdk"))

  fun stop() {
    uploadManager.cancelUpload(fileName)
    subscribe()
  }

  fun subscribe() {
    onLoadingChanged(false)
    uploadManager.onUploadProgress(this)
  }

  override fun onFinished(fileName: String?, success: Boolean) {
    subscribe()
  }

  override fun onProgress(fileName: String?, progress: Float) {
    onLoadingChanged(true)
    onProgress(progress)
    log("LoadingDelegate", "wtf, progress? : ${progress * 100}")
  }

  fun attachFile(file: FileAttachment?) {
    // A null file or name reports not loading and returns without replacing the previous fileName.
    fileName = file?.fileName ?: kotlin.run {
      onLoadingChanged(false)
      return
    }

    val isUpload = uploadManager.isUploading(fileName)
    log("LoadingDelegate", "isUpload: $isUpload")
    onLoadingChanged(isUpload)

    fileName?.let { name ->
      if (isUpload) {
        uploadManager.addFileListener(name, this@LoadingDelegate)
        onLoadingChanged(true)
      }
    } ?: run {
      log("LoadingDelegate", "Can't subscribe. The fileName is null")
    }
  }

  abstract fun onProgress(progress: Float)

  abstract fun onLoadingChanged(loading: Boolean)

  fun restart() {
    stop()
  }

  override fun getKoin(): Koin = KoinHolder.get()
}
