/*
 * Queues outgoing chat messages in a sender cache and sends them one at a time through the message
 * and bot APIs, reporting results and errors to weakly held listeners. Callers enter through
 * sendTextMessage, sendFile, sendWorkflowReply or sendUploadedResult, which build a Message2 with
 * createMessage and pass it to persistAndSend; that saves it and calls processQueue, whose
 * coroutine picks the request type from the message flags and, in its finally block, starts the
 * next send. Files are uploaded first through a WorkManager worker; when its output arrives, every
 * waiting message with that filename gets the uploaded file and is queued. The sending flag, the
 * current chatId and the filename-keyed maps are shared by these paths, and a polling watcher
 * resumes the queue when the network comes back.
 */
package com.synevik.library

import android.content.Context
import android.util.SparseArray
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.work.Data
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.synevik.library.repository.remote.api.BotApi
import com.synevik.library.repository.remote.api.MessageSenderApi
import com.synevik.library.utils.upload_download.UploadWorker
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * maxFileSize is compared with FileAttachment.size in sendFile, and sender is written into every
 * message built by createMessage. Implementing LifecycleOwner lets sendFile observe WorkManager
 * LiveData with this object as owner.
 */
internal class ChatMessageSender(
    private val context: Context,
    private val api: MessageSenderApi,
    private val botApi: BotApi,
    private val senderCache: SenderCache = DefaultSenderCache(),
    private val maxFileSize: Int = 16194304,
    private val sender: String = "client"
) : CoroutineScope, LifecycleOwner {

    /**
     * Every callback has an empty default body, so an implementer overrides only the ones it
     * needs. onMessage, onChatData and most onError calls come from the IO coroutine, not from the
     * caller's thread.
     */
    internal interface Listener {
        fun onMessagesSent(data: List<Message2>) {}
        fun onMessage(message: ChatMessage?) {}
        fun onError(code: Int, messageCode: String) {}
        fun onChatData(chatData: ChatData) {}
    }

    /**
     * Moved to STARTED at construction so LiveData observers registered against this owner receive
     * updates at once; nothing here moves it further, so those observers stay attached.
     */
    private val lifecycleRegistry = LifecycleRegistry(this).apply {
        currentState = Lifecycle.State.CREATED
        currentState = Lifecycle.State.STARTED
    }

    override val lifecycle: Lifecycle
        get() = lifecycleRegistry

    /**
     * Each access builds a new SupervisorJob, so coroutines launched from this scope share no
     * parent job and a failure in one does not cancel another.
     */
    override val coroutineContext: CoroutineContext
        get() = SupervisorJob() + Dispatchers.IO

    /**
     * Backed by ConcurrentHashMap so the IO coroutine can iterate while another thread adds or
     * removes a listener without a ConcurrentModificationException.
     */
    private val listeners: MutableSet<WeakReference<Listener>> =
        Collections.newSetFromMap(ConcurrentHashMap<WeakReference<Listener>, Boolean>())
    /**
     * Read in processQueue and reset in the coroutine's finally block on an IO thread, so writes
     * must be visible across threads.
     */
    @Volatile
    private var sending = false
    /**
     * Set by switchChat; processQueue and sendNextMessage prefer queued messages for this chat.
     */
    private var chatId: Int? = null
    /**
     * Non-null while the network watcher runs, which keeps startWatchingNetwork to a single
     * watcher.
     */
    private var job: Job? = null
    private var counter: Int = 0

    // Upload stuff
    private var notifyLocked = false
    /**
     * Filename to the listeners that get progress and finish callbacks for that upload.
     */
    private val fileListeners = mutableMapOf<String, MutableList<WeakReference<FileListener>>>()
    /**
     * Listener id to filename, so onUploadProgress can find the list to take a listener out of.
     */
    private val listenerFileIds = SparseArray<String>()
    /**
     * Message uuid to the message waiting for its file upload.
     */
    private val messagesById = mutableMapOf<String, Message2>()
    /**
     * Keyed by filename, not uuid: the uuids of every message waiting on the upload of that file.
     */
    private val messagesByUuid = mutableMapOf<String, MutableList<String>>()
    /**
     * Filename to WorkManager request id; an entry means an upload for that name is still running.
     */
    private val uploadWorkIds = mutableMapOf<String, UUID>()
    /**
     * Listener changes requested while notifyLocked is set are parked here and in
     * pendingListeners; keyed by filename, so a second add for one name during the lock replaces
     * the first.
     */
    private val pendingFileListeners = mutableMapOf<String, WeakReference<FileListener>>()
    private val pendingListeners = mutableListOf<WeakReference<FileListener>>()
    /**
     * Finished uploads by original filename, so a later sendFile with the same name attaches the
     * result without uploading again.
     */
    private val uploadedFiles = mutableMapOf<String, Message2.UploadedFile>()

    /**
     * Replays deferred registrations, then deferred removals, once a notification loop has ended,
     * so fileListeners is never changed while being iterated. Entries whose listener was
     * garbage-collected are dropped.
     */
    private fun flushPendingListeners() {
        pendingFileListeners.forEach {
            it.value.get()?.let { listener ->
                addFileListener(it.key, listener)
            }
        }

        pendingFileListeners.clear()

        pendingListeners.forEach {
            it.get()?.let { listener ->
                onUploadProgress(listener)
            }
        }

        pendingListeners.clear()
    }

    /**
     * Synchronized so the check of sending and its set to true happen as one step.
     */
    @Synchronized
    private fun processQueue() {
        // The current chat's messages come first; with none there, any queued message is taken.
        // Example: chatId 7 has nothing queued, so next() may return a message for another chat.
        val toSend = senderCache.getForChat(chatId) ?: senderCache.next() ?: return

        // When online but busy, the watcher finds the network at its first check and calls
        // sendNextMessage, which meets sending still true and saves the message again.
        if (!checkNetwork() || sending) {
            senderCache.save(toSend)
            startWatchingNetwork()
            return
        }

        // One message at a time: the next one goes when this one is done (finally below).
        sending = true
        // The branch is picked by flags in this order: isRead, isPrivate, isAttached, hasServerId,
        // then a plain send. A message with both isPrivate and isAttached set therefore goes to
        // createChatAsync.
        launch(Dispatchers.IO) {
            try {
                try {
                    val chatMessage = ChatMessage3(toSend)
                    val departmentId = toSend.departmentId
                    val parentId = toSend.parentId

                    // A reply to a broadcast: the department is added to the parameters only when
                    // set, and the reply arrives as chat data rather than as a message.
                    if (toSend.isRead) {
                        val params = hashMapOf<String, Any>("message" to chatMessage).also { map ->
                            departmentId?.let { map["department"] = it }
                        }
                        val broadcastReply = api.replyBroadcastChatAsync(
                            toSend.messageId,
                            params
                        ).data

                        listeners.forEach {
                            it.get()?.onChatData(broadcastReply)
                        }
                    } else if (toSend.isPrivate) {
                        // Creates a new chat carrying this message, the department and the parent
                        // id.
                        val response = api.createChatAsync(
                            CreateChatRequest(chatMessage, departmentId, parentId)
                        )

                        listeners.forEach {
                            it.get()?.onChatData(response.data)
                        }
                    } else if (toSend.isAttached) {
                        // A bot reply needs the GraphQL query built by createMessage; without it
                        // the exception falls to the catch below.
                        val query = toSend.query ?: throw IllegalArgumentException("Bot answer is null")
                        val chatRequest = botApi.sendResponse(query)

                        // Builds a local customer message from the bot response, or from an empty
                        // ChatMessage, so listeners can show the reply; the uuid becomes cid and
                        // createdAt is zero.
                        val response: ChatMessage = (chatRequest.data ?: ChatMessage()).apply {
                            cid = toSend.uuid
                            text = chatMessage.markdownText
                            isRead = false
                            type = "optionSelectionReply"
                            parameters = MessageParameters(
                                state = query.variables?.reply?.state,
                                stepType = "dataCollectionReply"
                            )
                            from = "customer"
                            chatId = toSend.messageId
                            createdAt = Timestamp(0L)
                        }

                        listeners.forEach {
                            it.get()?.onMessage(response)
                        }

                    } else if (toSend.hasServerId()) {
                        // Edits a message already on the server; a null serverId is sent as -1.
                        val response = api.updateMessageAsync(
                            chatId = toSend.messageId,
                            messageId = toSend.serverId ?: -1,
                            message = MessageContent(toSend)
                        )

                        listeners.forEach {
                            it.get()?.onMessage(response.data)
                        }
                    } else {
                        val response = api.sendMessageAsync(
                            toSend.messageId,
                            chatMessage
                        )

                        // After any successful branch, clearMessageState drops the upload
                        // bookkeeping held for this message.
                        listeners.forEach {
                            it.get()?.onMessage(response.data)
                        }
                    }

                    // Clear state and try to send next message
                    clearMessageState(toSend)
                } catch (e: Exception) {
                    Logger.log(TAG, e)
                    // Handle error
                    if (ErrorClassifier.isFatal(e) && !toSend.isPrivate) {
                        // A fatal error on a non-private message turns it into a private one and
                        // saves it; return@launch skips onError, but finally still runs and sends
                        // it next through createChatAsync.
                        toSend.isPrivate = true
                        senderCache.save(toSend)
                        return@launch
                    }

                    // A retryable error (the connection dropped) goes back to the cache; the next
                    // send finds no network and polls until it is back. Listeners get onError in
                    // both cases.
                    if (ErrorClassifier.isRetryable(e)) {
                        // Here sending is still true, so this sendNextMessage only saves the
                        // message again and starts the watcher. Errors that are neither handled
                        // above nor retryable are not saved again; listeners only get onError.
                        senderCache.save(toSend)
                        sendNextMessage()
                    }

                    listeners.forEach {
                        it.get()?.onError(toSend.messageId, e.localizedMessage ?: "unknown error")
                    }
                }
            } finally {
                // Runs after success, after an error and after the early return, so the queue
                // always moves on.
                sending = false
                sendNextMessage()
            }
        }
    }

    /**
     * Looks only at the current chat, unlike processQueue; persistAndSend saves the message again
     * before processQueue picks one.
     */
    private fun sendNextMessage() {
        senderCache.getForChat(chatId)?.let(::persistAndSend)
    }

    /**
     * Started lazily so job is assigned before the body runs; otherwise the action could clear job
     * first and then be overwritten by a finished job, blocking every later watcher.
     */
    private fun startWatchingNetwork() {
        if (job != null) return
        val newJob = launch(start = CoroutineStart.LAZY) {
            // Polls every 200 ms; once the network is up it resumes sending, then cancels and
            // clears its own job so a later outage can start a new watcher.
            retryAfterDelay(repeatMillis = 200, action = {
                sendNextMessage()
                job?.cancel()
                job = null
            })
        }
        job = newJob
        newJob.start()
    }

    private fun checkNetwork(): Boolean {
        return context.isNetworkAvailable()
    }

    fun registerListener(listener: Listener) {
        // Skips a listener already present by identity; addListener does not check, so a listener
        // added twice is called twice.
        listener.toWeakSet(listeners)
    }

    /** Adds a weak reference to the set unless the listener is already in it. */
    private fun Listener.toWeakSet(set: MutableSet<WeakReference<Listener>>) {
        if (set.none { it.get() === this }) set.add(WeakReference(this))
    }

    fun addListener(listener: Listener) {
        listeners.add(WeakReference(listener))
    }

    /** Drops the listener, and any reference already cleared. */
    fun removeListener(listener: Listener) {
        listeners.removeAll { it.get() == null || it.get() === listener }
    }

    /**
     * Returns the current value and then increments it: 0, 1, 2 and so on. It is not synchronized.
     */
    fun nextId() = counter++

    fun switchChat(chatId: Int) {
        // After draining the queue, the messages still cached for this chat are replayed through
        // onMessagesSent so they show up as pending.
        this.chatId = chatId
        processQueue()
        val list = senderCache.listForChat(chatId)
        if (list.isNotEmpty()) {
            listeners.forEach { it.get()?.onMessagesSent(list) }
        }
    }

    // Uploaded result stuff
    private val uploadResults = mutableMapOf<String, Any>()

    /**
     * Stores either a (videoId, thumbnailId) pair or an attachment under uuid; when both are given
     * the attachment is written second and replaces the pair.
     */
    fun putUploadResult(
        uuid: String,
        videoId: String?,
        thumbnailId: String?,
        attachment: FileAttachment?
    ) {
        if (videoId != null) {
            uploadResults[uuid] = videoId to thumbnailId
        }

        if (attachment != null) {
            uploadResults[uuid] = attachment
        }
    }

    fun sendUploadedResult(
        chatId: Int?,
        uuid: UUID,
        text: String? = null,
        isPrivate: Boolean = false,
        departmentId: Int? = null,
        agentId: Int? = null
    ) {
        // A pair becomes a text message whose text is the video id; the text argument goes on as
        // senderId, which createMessage turns into an Int with toIntOrNull. An attachment goes
        // through sendFile.
        uploadResults[uuid.toString()]?.let {
            if (it is Pair<*, *>) {
                sendTextMessage(
                    chatId = chatId,
                    text = (it.first as String),
                    videoThumbnailId = (it.second as String?),
                    senderId = text,
                    isPrivate = isPrivate,
                    isRead = false,
                    departmentId = departmentId,
                    agentId = agentId
                )
            }

            if (it is FileAttachment) {
                sendFile(
                    chatId = chatId,
                    file = it
                )
            }
        }
    }

    fun sendWorkflowReply(
        chatId: Int?,
        workflow: ChatMessage2.Workflow? = null,
        dataCollection: ChatMessage2.DataCollection? = null,
        optionId: String? = null,
        reply: String? = null,
        departmentId: Int? = null,
    ) {
        // createMessage builds a GraphQL query only when workflow and either dataCollection or
        // optionId are non-null.
        val data =
            createMessage(
                chatId = chatId,
                senderId = null,
                agentId = null,
                text = null,
                departmentId = departmentId,
                timestamp = System.currentTimeMillis(),
                file = null,
                isRead = false,
                workflow = workflow,
                dataCollection = dataCollection,
                optionId = optionId,
            )

        data.text = reply ?: dataCollection?.text ?: optionId
        // The uuid is replaced by the reply value, the text or optionId, and falls back to "" when
        // all are null.
        data.uuid = dataCollection?.value ?: dataCollection?.text ?: optionId ?: ""

        listeners.forEach { it.get()?.onMessagesSent(listOf(data)) }
        persistAndSend(data)
    }

    @Synchronized
    fun sendFile(
        chatId: Int?,
        file: FileAttachment?,
        agentId: Int? = null,
        isRead: Boolean = false,
        departmentId: Int? = null
    ) {
        if (file == null) return
        // Example: a file of 16194305 bytes is rejected, and listeners get onError with chatId, or
        // -1 when it is null, and "error_file_size".
        if (file.size > maxFileSize) {
            listeners.map { it.get() }.forEach { it?.onError(chatId ?: -1, "error_file_size") }
            return
        }

        val data =
            createMessage(
                chatId = chatId,
                senderId = null,
                agentId = agentId,
                text = null,
                departmentId = departmentId,
                timestamp = System.currentTimeMillis(),
                file = file,
                isRead = isRead,
                isAttached = false
            )

        listeners.forEach { it.get()?.onMessagesSent(listOf(data)) }
        messagesById[data.uuid] = data

        // A null fileName is keyed as "". Two sendFile calls for "a.png" during one upload start
        // one worker; both uuids wait in messagesByUuid and are sent together when it finishes.
        val filename = file.fileName ?: ""
        messagesByUuid.getOrPut(filename) { mutableListOf() }.add(data.uuid)

        val uploadedFile = uploadedFiles[filename]

        if (uploadedFile != null) {
            data.file = uploadedFile
            persistAndSend(data)
        } else {
            if (uploadWorkIds[filename] == null) {
                val uuid = UploadWorker.enqueue2(context, file, data.uuid, chatId)
                uploadWorkIds[filename] = uuid
                // LiveData.observe must run on the main thread, so a sendFile call that starts an
                // upload has to come from there.
                WorkManager.getInstance(context).getWorkInfoByIdLiveData(uuid).observe(
                    this, this@ChatMessageSender::onUploadWorkUpdated
                )
            }
        }
    }

    fun sendTextMessage(
        chatId: Int?,
        text: String?,
        videoThumbnailId: String? = null,
        senderId: String? = null,
        isPrivate: Boolean = false,
        isRead: Boolean = false,
        departmentId: Int? = null,
        agentId: Int? = null,
        isAttached: Boolean = false
    ) {
        if (text == null) return
        val time = System.currentTimeMillis()
        // Example: 12000 characters give three messages of 5000, 5000 and 2000 characters stamped
        // t, t+10 and t+20, which keeps their order. An empty string gives no messages, yet
        // listeners still get an empty onMessagesSent.
        val messages =
            text.chunked(5000).mapIndexed { i, _text ->
                createMessage(
                    chatId = chatId,
                    senderId = senderId,
                    isPrivate = isPrivate,
                    agentId = agentId,
                    text = _text,
                    departmentId = departmentId,
                    timestamp = time + i * 10,
                    file = null,
                    isRead = isRead,
                    isAttached = isAttached,
                    videoThumbnailId = videoThumbnailId
                )
            }
        listeners.forEach { it.get()?.onMessagesSent(messages) }
        messages.forEach(::persistAndSend)
    }

    // Upload listeners
    fun addFileListener(fileName: String, listener: FileListener) {
        // While a notification loop runs, the registration is deferred to flushPendingListeners so
        // the list being iterated is not modified.
        if (notifyLocked) {
            pendingFileListeners[fileName] = WeakReference(listener)
            return
        }

        // A second listener with the same id replaces the earlier filename mapping.
        listenerFileIds.put(listener.id, fileName)

        fileListeners.getOrPut(fileName) { mutableListOf() }
            .add(WeakReference(listener))
    }

    /**
     * Despite the name, this unregisters the listener: it leaves its file's list with any cleared
     * references, and the list is deleted when empty.
     */
    fun onUploadProgress(listener: FileListener) {
        if (notifyLocked) {
            pendingListeners.add(WeakReference(listener))
            return
        }

        // An unknown id yields a null key, whose lookup finds nothing, so no list is touched.
        val key = listenerFileIds[listener.id]
        fileListeners[key]?.let {
            it.removeAll { ref -> ref.get() == null || ref.get() == listener }
            if (it.isEmpty()) fileListeners.remove(key)
        }

        listenerFileIds.remove(listener.id)
    }

    @Synchronized
    fun cancelUpload(fileName: String?) {

        uploadWorkIds[fileName]?.let {
            WorkManager.getInstance(context).cancelWorkById(it)
            // The lock stops listeners from changing fileListeners from inside onFinished; their
            // requests are applied by flushPendingListeners afterwards.
            notifyLocked = true

            fileListeners[fileName]?.forEach { wr ->
                wr.get()?.onFinished(fileName, true)
            }

            uploadWorkIds.remove(fileName)

            notifyLocked = false
            flushPendingListeners()
        } ?: run { Logger.log(TAG, "Upload worker not found") }

    }

    @Synchronized
    fun isUploading(fileName: String?): Boolean {
        return uploadWorkIds[fileName] != null
    }

    private fun persistAndSend(message: Message2) {
        senderCache.save(message)
        processQueue()
    }

    @Synchronized
    private fun clearMessageState(message: Message2) {
        val filename = message.file?.originalFilename

        messagesById.remove(message.uuid)
        uploadWorkIds.remove(filename)
        messagesByUuid[filename]?.run {
            removeAll { it == message.uuid }
            if (isEmpty()) messagesByUuid.remove(filename)
        }
    }

    @Synchronized
    private fun onUploadWorkUpdated(info: WorkInfo) {
        val output = info.outputData
        val map = output.keyValueMap

        when {
            info.state == WorkInfo.State.FAILED -> {
                val filename = output.getString("fileName")
                fileListeners[filename]?.forEach { it.get()?.onFinished(filename, true) }
                uploadWorkIds.remove(filename)
            }
            map.isEmpty() -> dispatchProgress(info.progress)

            else -> {
                val filename = output.getString("originalFilename")
                val file = Message2.UploadedFile.UploadedFileBuilder()
                    .cdnName(output.getString("cdnName"))
                    .extension(output.getString("format"))
                    .originalFilename(filename)
                    .size(output.getLong("bytes", 0))
                    .resourceType(output.getString("mimeType"))
                    .build()

                // With no filename, or no file from the builder, nothing is cached or sent.
                if (filename != null && file != null) {
                    uploadedFiles[filename] = file
                    messagesByUuid[filename]?.run {
                        // A copy is iterated so that clearMessageState removing uuids from this
                        // list does not disturb the loop.
                        toList().mapNotNull { messagesById[it] }.onEach {
                            it.file = file
                        }.forEach(::persistAndSend)
                    }
                }
            }
        }
    }

    /**
     * A missing progress value counts as 0f; the lock defers listener changes made from
     * onProgress.
     */
    private fun dispatchProgress(progress: Data) {
        val filename = progress.getString("fileName")
        val _progress = progress.getFloat("progress", 0f)

        notifyLocked = true
        fileListeners[filename]?.forEach { it.get()?.onProgress(filename, _progress) }
        notifyLocked = false

        flushPendingListeners()
    }

    /**
     * With repeatMillis zero or less the action runs once after delayMillis; otherwise the network
     * is checked every repeatMillis until it is available, then the action runs once and the loop
     * ends.
     */
    private suspend fun retryAfterDelay(
        delayMillis: Long = 0,
        repeatMillis: Long = 0,
        action: () -> Unit
    ) {
        coroutineScope {
            delay(delayMillis)
            if (repeatMillis <= 0) {
                action()
            } else {
                while (true) {
                    if (checkNetwork()) {
                        Logger.log(TAG, "has network")
                        action()
                        return@coroutineScope
                    }

                    delay(repeatMillis)
                }
            }
        }
    }

    private fun createMessage(
        chatId: Int?,
        parentId: Int? = null,
        agentId: Int? = null,
        senderId: String? = null,
        isPrivate: Boolean = false,
        departmentId: Int? = null,
        text: String? = null,
        timestamp: Long = System.currentTimeMillis(),
        videoThumbnailId: String? = null,
        file: FileAttachment? = null,
        isRead: Boolean = false,
        isAttached: Boolean = false,
        articleLink: ArticleLink? = null,
        workflow: ChatMessage2.Workflow? = null,
        dataCollection: ChatMessage2.DataCollection? = null,
        optionId: String? = null
    ): Message2 {

        // A given attachment becomes an UploadedFile that keeps the attachment, without a cdnName
        // until the upload fills one in.
        val uploadedFile = file?.let {
            Message2.UploadedFile.UploadedFileBuilder()
                .extension(it.extension)
                .originalFilename(it.fileName)
                .size(it.size)
                .resourceType(it.mediaType)
                .attachment(it)
                .build()
        }

        val query =
            if (workflow != null && (dataCollection != null || optionId != null)) {
                // The dataCollection mutation is used when dataCollection is set, otherwise the
                // option selection one; optionId, the collected value and the workflow step id are
                // carried with it.
                Message2.GraphQlRequest.GraphQlRequestBuilder()
                    .query(
                        if (dataCollection != null) "\n      \n" +
                            "      mutation(\$reply: WorkflowDataCollectionReply!) {\n" +
                            "        dataCollectionReply(reply: \$reply){\n" +
                            "          state\n" +
                            "        }\n" +
                            "      }\n    " else "\n      \n" +
                            "      mutation(\$reply: WorkflowOptionSelectionReply!) {\n" +
                            "        optionSelectionReply(reply: \$reply){\n" +
                            "          state\n" +
                            "        }\n" +
                            "      }\n    "
                    )
                    .workflowId(workflow.workflowId)
                    .replyId(optionId)
                    .value(dataCollection?.value)
                    .state(workflow.stepId)
                    .build()
            } else {
                null
            }

        return Message2.MessageBuilder()
            .messageId(chatId)
            .text(text)
            .parentId(parentId)
            .timestamp(timestamp)
            .sender(sender)
            .read(isRead)
            .file(uploadedFile)
            .query(query)
            .attachments(articleLink)
            .build()
            .also {
                // The flags are ORed with whatever the builder set, so a true value from either
                // side stays true.
                it.isPrivate = it.isPrivate || isPrivate
                it.isAttached = it.isAttached || isAttached
                it.departmentId = departmentId
                // A senderId that is not a number becomes null.
                it.senderId = senderId?.toIntOrNull()
                it.videoThumbnailId = videoThumbnailId
                // agentId is kept only when sender is "agent"; with the default "client" it is
                // dropped.
                it.agentId = if (sender == "agent") agentId else null
            }
    }

    internal interface FileListener {
        /**
         * Used as the key in listenerFileIds, so two listeners sharing an id share one filename
         * entry.
         */
        val id: Int
        fun onProgress(fileName: String?, progress: Float)
        fun onFinished(fileName: String?, error: Boolean)
    }

    companion object {
        private const val TAG = "HCMessagesSender"
    }

}
