/*
 * Uploads one file attachment as a WorkManager background job and reports the server's answer as
 * the job's output data. The companion's enqueue2 turns the attachment, cid and index into input
 * data and enqueues a one-time request. doWork rebuilds the attachment, reads the whole file into
 * memory, wraps it in a multipart part whose body reports how many bytes have been written, and
 * sends it through a SupportRepository resolved from Koin. While sending, progress is published as
 * a fraction; the success output holds the decoded file name and upload metadata, and the failure
 * output holds the file name, chat id and error message.
 */
package com.synevik.library.utils.upload_download

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.synevik.library.Logger
import com.synevik.library.FileAttachment
import com.synevik.library.KoinComponent
import com.synevik.library.KoinHolder
import com.synevik.library.SupportRepository
import com.synevik.library.fromWorkData
import com.synevik.library.toWorkData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.koin.core.Koin
import org.koin.core.component.KoinScopeComponent
import org.koin.mp.KoinPlatformTools
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.UUID

class UploadWorker(
    appContext: Context,
    workerParams: WorkerParameters,
) : CoroutineWorker(appContext, workerParams), KoinComponent {

    companion object {

        /**
         * Returns the request id so callers can follow this upload's progress and output through
         * WorkManager.
         */
        fun enqueue2(context: Context, attachment: FileAttachment, cid: String, index: Int?): UUID {
            val data = attachment.toWorkData(cid, index)

            val request = OneTimeWorkRequest.Builder(UploadWorker::class.java)
                .setInputData(data)
                .build()

            WorkManager.getInstance(context)
                .beginWith(request)
                .enqueue()

            return request.id
        }
    }

    private val context = appContext

    // Resolved from the component's own scope when it has one, otherwise from the root scope
    private val uploadService: SupportRepository by lazy(KoinPlatformTools.defaultLazyMode()) {
        val component: KoinComponent = this
        if (component is KoinScopeComponent) {
            component.scope.get(SupportRepository::class, null, null)
        } else {
            component.getKoin().get(SupportRepository::class, null, null)
        }
    }

    override suspend fun doWork(): Result {
        val data = inputData
        val attachment = data.fromWorkData(context)
        // A missing chatId reads as -1, not null, so uploadAndReport never gets null from this
        // call.
        val chatId = data.getInt("chatId", -1)

        return uploadAndReport(attachment, data.getString("cid"), chatId)
    }

    /**
     * coroutineScope makes the progress launches child coroutines, so the scope waits for them
     * before the result is returned.
     */
    private suspend fun uploadAndReport(attachment: FileAttachment, cid: String?, chatId: Int?): Result = coroutineScope {
        return@coroutineScope try {
            val stream = context.contentResolver.openInputStream(attachment.uri)
            // The whole file is held in memory; a null stream is turned into an exception, which
            // the catch below reports as a failure.
            val bytes = stream?.use { it.readBytes() } ?: throw IllegalStateException("Can't read file")

            val part = createFormPart(attachment.fileName ?: "", attachment.mimeType, bytes) { progress ->
                launch {
                    setProgress(
                        Data.Builder()
                            .put("progress", progress)
                            .put("fileName", attachment.fileName)
                            .put("chatId", chatId)
                            .build()
                    )
                }
            }

            val uploadResult = uploadService.uploadFile(part)

            // The name is URL-decoded as UTF-8, the reverse of the encoding createFormPart applies
            // to the name it sends.
            val originalFilename = withContext(Dispatchers.IO) {
                return@withContext try {
                    URLDecoder.decode(uploadResult.originalFilename, "UTF-8")
                } catch (e: Exception) {
                    // Fall back to the raw name if it can't be decoded
                    uploadResult.originalFilename
                }
            }

            // Missing values get defaults: chatId becomes -1 and a null byte count becomes 0.
            val builder = Data.Builder()
                .putInt("chatId", chatId ?: -1)
                .putString("cid", cid)
                .putString("originalFilename", originalFilename)
                .putString("url", uploadResult.url)
                .putString("format", uploadResult.format)
                .putString("cdnName", uploadResult.publicId)
                .putLong("bytes", uploadResult.bytes ?: 0L)
                .putString("mimeType", attachment.mimeType)

            Result.success(builder.build())
        } catch (e: Exception) {
            Log.e("HCLog", "Upload error: " + e.localizedMessage)
            e.printStackTrace()
            val builder = Data.Builder()
                .put("fileName", attachment.fileName)
                .put("chatId", chatId)
                .put("message", e.localizedMessage)
            Result.failure(builder.build())
        }
    }

    private fun createRequestBody(
        mimeType: String,
        bytes: ByteArray,
    ): RequestBody {
        // A mimeType that cannot be parsed gives a null media type, so the body is sent with no
        // content type.
        return bytes.toRequestBody(mimeType.toMediaTypeOrNull())
    }

    private fun createFormPart(
        filename: String,
        mimeType: String,
        bytes: ByteArray,
        emitter: ((progress: Float) -> Unit),
    ): MultipartBody.Part {
        return MultipartBody.Part.createFormData(
            "file",
            URLEncoder.encode(filename, "utf-8"),
            createProgressBody(mimeType, bytes, emitter)
        )
    }

    private fun createProgressBody(
        mimeType: String,
        bytes: ByteArray,
        emitter: (progress: Float) -> Unit,
    ): RequestBody {
        val valueRequestBody = createRequestBody(mimeType, bytes)

        // The wrapper passes bytes written so far and the total length to the callback as the body
        // is written.
        return UploadProgressRequestBody(valueRequestBody) { written, length ->
            reportWriteProgress(emitter, written, length)
        }
    }

    private fun reportWriteProgress(emitter: (progress: Float) -> Unit, written: Long, length: Long) {
        Logger.debug("WRITE_PROGRESS", "written: $written length: $length")
        // For example, 512 of 2048 bytes gives 0.25; float division means a length of 0 gives NaN
        // or infinity.
        val progress = written.toFloat() / length
        Logger.debug("WRITE_PROGRESS", "progress: $progress")
        emitter(progress)
    }

    /**
     * The lazy uploadService lookup uses this Koin instance.
     */
    override fun getKoin(): Koin = KoinHolder.get()
}
