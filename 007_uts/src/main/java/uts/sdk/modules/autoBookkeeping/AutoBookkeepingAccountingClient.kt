/*
 * Turns a screenshot into a bookkeeping entry through a backend. recognize checks the file, login
 * token, credential and VIP state, fetches a presigned upload URL, PUTs the JPEG there, then posts
 * the returned file id with ledger, asset and location context to the check endpoint.
 * continueAccounting re-posts an already recorded bill by its dataId so it is booked once more.
 * Both go through signedBody and postJson, and hand the response to parseAccountingResult, which
 * reads loosely shaped JSON by trying several key spellings. Errors thrown inside their
 * runCatching blocks come back as a Result with ok false.
 */
package uts.sdk.modules.autoBookkeeping

import android.content.Context
import android.os.Build
import android.os.SystemClock
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString_number_nullable
import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject
import uts.sdk.modules.deviceReport.DeviceReportAndroidNative

/**
 * Holds no mutable state: each call reads credentials and accounting context afresh from
 * AutoBookkeepingNativeContext, so calls do not depend on one another.
 */
object AutoBookkeepingAccountingClient {
  /**
   * The connect timeout is shared by postJson and putJpeg; read timeouts are chosen per step, and
   * continueAccounting passes its own literal 50000.
   */
  private const val RECOGNIZE_CONNECT_TIMEOUT_MS = 10000
  private const val RECOGNIZE_PRESIGNED_READ_TIMEOUT_MS = 15000
  private const val RECOGNIZE_UPLOAD_READ_TIMEOUT_MS = 20000
  private const val RECOGNIZE_CHECK_READ_TIMEOUT_MS = 40000
  /**
   * Also the value businessCode falls back to when a response carries neither a parseable code nor
   * statusCode.
   */
  private const val CODE_SUCCESS = 200
  /**
   * Treated as a success by parseAccountingResult, with alreadyRecorded set and DUPLICATE_TIP as
   * the message.
   */
  private const val CODE_ALREADY_RECORDED = 1002014004
  const val SCREEN_CAPTURE_GUARD_HINT = "无法获取当前屏幕画面，可能已被系统「屏幕共享防护」「电诈防护」等限制。请在系统设置中关闭相关功能后重试。"
  private const val LOGIN_DENIED_MESSAGE = "请先登录后再使用自动记账"
  private const val VIP_DENIED_MESSAGE = "自动记账为会员专属功能，开通会员后可无限使用"
  /**
   * Replaces server messages that are blank, all digits, "success" or "ok" in
   * userFacingSuccessMessage.
   */
  const val SUCCESS_TIP = "账单已自动记入账本，点击完成关闭"
  const val DUPLICATE_TIP = "该账单已记录过，若仍需记录可点击「再记一笔」"

  private const val PATH_PRESIGNED = "/app-api/supportModule/getFilePresignedUrl"
  private const val PATH_CHECK = "/app-api/agent/checkAutoAccounting"
  private const val PATH_CONTINUE = "/app-api/agent/continueAccounting"

  /**
   * failure sets only ok, message, remark and the two flags; the other fields keep their empty or
   * zero defaults, so callers must check ok before reading them.
   */
  data class Result(
    val ok: Boolean,
    val amount: String = "",
    val remark: String = "",
    val labelName: String = "",
    val iconId: String = "",
    val transactionDate: String = "",
    val alreadyRecorded: Boolean = false,
    val dataId: String = "",
    val accLabelId: Int = 0,
    val accSummaryId: Int = 0,
    val transactionType: Int = 0,
    val message: String = "",
    val loginRequired: Boolean = false,
    val vipRequired: Boolean = false,
  )

  /**
   * Checks run in a fixed order: missing file, blank token (loginRequired), unusable credential,
   * then non-VIP (vipRequired), so each denial reports its own flag.
   */
  fun recognize(context: Context, imagePath: String): Result {
    val imageFile = File(imagePath)
    /**
     * isFile is false for a directory as well as for a missing path.
     */
    if (!imageFile.isFile) return failure("截屏文件不存在")
    val nativeContext = AutoBookkeepingNativeContext.credentialContext(context)
    /**
     * The logger is attached before any request so the later logRequest and logResponse calls can
     * write.
     */
    AutoBookkeepingNativeHttpLogger.attach(context)
    if (nativeContext.token.isBlank()) return failure(LOGIN_DENIED_MESSAGE, loginRequired = true)
    if (!nativeContext.isUsable()) return failure("自动记账原生凭证不可用")
    if (!AutoBookkeepingNativeContext.isVip(context)) return failure(VIP_DENIED_MESSAGE, vipRequired = true)

    /**
     * Logging is on for every env except "prod", compared trimmed and case-insensitively.
     */
    val httpLogEnabled = shouldLogHttp(nativeContext.env)
    /**
     * runCatching is inline, so the early returns below leave recognize directly; any exception
     * thrown inside becomes the generic recognition failure.
     */
    return runCatching {
      // The file name is kept only when it ends in ".jpeg"; for example "shot.jpg" is sent as the
      // current epoch millis plus ".jpeg".
      val presignedBody = signedBody(
        mapOf("fileName" to (imageFile.name.takeIf { it.endsWith(".jpeg") } ?: "${System.currentTimeMillis()}.jpeg")),
        nativeContext.clientSecret,
      )
      val presignedRoot = postJson(
        url = "${nativeContext.apiBaseUrl}$PATH_PRESIGNED",
        token = nativeContext.token,
        body = presignedBody,
        readTimeoutMs = RECOGNIZE_PRESIGNED_READ_TIMEOUT_MS,
        logEnabled = httpLogEnabled,
        apiRemark = REMARK_PRESIGNED,
      )
      val presignedCode = businessCode(presignedRoot)
      // A business code of 401 means the token expired and is reported as loginRequired, unlike
      // other non-200 codes.
      if (presignedCode == 401) return failure("账号登录已失效，请重新登录", loginRequired = true)
      if (presignedCode != CODE_SUCCESS) return failure(message(presignedRoot, "获取上传地址失败"))
      // The pair holds the upload URL first and the file id second.
      val resolvedPresigned = findPresignedInfo(presignedRoot) ?: return failure("获取上传地址失败")
      // The upload is skipped whenever AutoBookkeepingPureLogic.isTrustedUploadUrl rejects the
      // URL.
      if (!AutoBookkeepingPureLogic.isTrustedUploadUrl(resolvedPresigned.first)) {
        return failure("上传地址不受信任")
      }

      // putJpeg returns false for a non-2xx status but throws on I/O errors, which the surrounding
      // runCatching turns into the generic failure.
      if (!putJpeg(
          uploadUrl = resolvedPresigned.first,
          imageFile = imageFile,
          logEnabled = httpLogEnabled,
        )) {
        return failure("图片上传失败")
      }

      // The accounting context is read only after a successful upload, so it reflects the values
      // stored at that moment.
      val accountingContext = AutoBookkeepingNativeContext.accountingContext(context)
      // The uploaded file id travels under the "context" key.
      val checkPayload = linkedMapOf<String, Any?>("context" to resolvedPresigned.second)
      // The check request also carries assetId, which continueAccounting never sends.
      appendAccountingContext(checkPayload, accountingContext, includeAssetId = true)
      val checkBody = signedBody(checkPayload, nativeContext.clientSecret)
      val checkRoot = postJson(
        url = "${nativeContext.apiBaseUrl}$PATH_CHECK",
        token = nativeContext.token,
        body = checkBody,
        readTimeoutMs = RECOGNIZE_CHECK_READ_TIMEOUT_MS,
        logEnabled = httpLogEnabled,
        apiRemark = REMARK_CHECK,
      )
      parseAccountingResult(checkRoot)
    }.getOrElse { failure("识别失败，请稍后重试") }
  }

  /**
   * fallbackAccSummaryId is used only when the stored accounting context has no positive
   * accSummaryId.
   */
  fun continueAccounting(context: Context, dataId: String, fallbackAccSummaryId: Int = 0): Result {
    val nativeContext = AutoBookkeepingNativeContext.credentialContext(context)
    AutoBookkeepingNativeHttpLogger.attach(context)
    val accountingContext = AutoBookkeepingNativeContext.accountingContext(context)
    val httpLogEnabled = shouldLogHttp(nativeContext.env)
    val effectiveSummaryId = if (accountingContext.accSummaryId > 0) {
      accountingContext.accSummaryId
    } else {
      fallbackAccSummaryId
    }
    // Blank ids and the literal "null" both reduce to an empty id here.
    val usableDataId = usableRecordId(dataId)
    // Validation is logged before the checks below, so rejected calls still leave a log entry.
    AutoBookkeepingNativeHttpLogger.logValidation(
      enabled = httpLogEnabled,
      operation = REMARK_CONTINUE,
      dataIdPresent = usableDataId.isNotEmpty(),
      accSummaryId = effectiveSummaryId,
      credentialUsable = nativeContext.isUsable(),
    )
    if (nativeContext.token.isBlank()) return failure("账号未登录，请重新登录", loginRequired = true)
    // An unusable credential, an empty id or a ledger id of zero or less all give the same
    // parameter-invalid failure.
    if (!nativeContext.isUsable() || usableDataId.isEmpty() || effectiveSummaryId <= 0) return failure("重复记账参数无效")

    return runCatching {
      // The payload carries only the record id, the ledger id and location fields, with no
      // assetId.
      val payload = linkedMapOf<String, Any?>(
        "dataId" to usableDataId,
        "accSummaryId" to effectiveSummaryId,
      )
      appendLocation(payload, accountingContext)
      val body = signedBody(payload, nativeContext.clientSecret)
      val root = postJson(
        url = "${nativeContext.apiBaseUrl}$PATH_CONTINUE",
        token = nativeContext.token,
        body = body,
        readTimeoutMs = 50000,
        logEnabled = httpLogEnabled,
        apiRemark = REMARK_CONTINUE,
      )
      parseAccountingResult(root)
    }.getOrElse { failure("再记一笔失败，请稍后重试") }
  }

  /**
   * Codes other than 200 and CODE_ALREADY_RECORDED fail at once; vipRequired is set when the
   * message mentions membership or VIP in Chinese or English, ignoring case for "VIP".
   */
  internal fun parseAccountingResult(root: JSONObject): Result {
    val code = businessCode(root)
    // The fallback text depends on the code, so a success with no msg or message still gets a
    // success text.
    val apiMessage = message(root, if (code == CODE_SUCCESS) "记账成功" else "识别失败")
    if (code != CODE_SUCCESS && code != CODE_ALREADY_RECORDED) {
      return failure(
        apiMessage,
        vipRequired = apiMessage.contains("会员") || apiMessage.contains("VIP", ignoreCase = true) || apiMessage.contains("权益"),
      )
    }

    val data = root.opt("data")
    // Fields come from the first recordList entry when data has one, otherwise from the whole data
    // tree, flattened to strings.
    val record = firstRecord(data)
    // Numeric amounts are normalised, for example "18.80" becomes "18.8".
    val amount = formatAmount(firstString(record, listOf("amount", "money", "amt", "totalAmount", "payAmount", "expenseAmount")))
    val remark = firstString(record, listOf("remark", "accRemark", "remarks", "billRemark", "note", "memo", "desc", "description")).ifBlank { "自动记账" }
    val labelName = firstString(record, listOf("labelName", "label_name", "categoryName", "category_name", "label"))
    val transactionDate = firstString(record, listOf("transactionDate", "transaction_date", "date", "time", "billTime", "tradeTime"))
    val iconId = firstString(record, listOf("iconId", "icon_id", "labelIconId", "label_icon_id"))
    val alreadyRecorded = code == CODE_ALREADY_RECORDED
    // The edit id is resolved before the amount check, but it is returned only if that check
    // passes.
    val dataId = extractRecordEditId(record, data, iconId, alreadyRecorded, apiMessage)
    // Duplicates skip the amount check; any other response whose amount
    // AutoBookkeepingPureLogic.ocrResultAccepted rejects becomes a failure.
    if (!alreadyRecorded && !AutoBookkeepingPureLogic.ocrResultAccepted(true, amount, "")) {
      return failure("未能识别账单信息")
    }
    val accLabelId = firstString(record, listOf("accLabelId", "acc_label_id", "labelId", "label_id")).toIntOrNull() ?: 0
    // When the record lacks a ledger id, the whole data tree is searched, and non-numeric values
    // end as 0.
    val accSummaryId = firstString(record, listOf("accSummaryId", "acc_summary_id", "ledgerId", "ledger_id")).toIntOrNull()
      ?: findRecursiveString(data, setOf("accSummaryId", "acc_summary_id", "ledgerId", "ledger_id")).toIntOrNull()
      ?: 0
    // Only an exact 1 is kept; any other or missing value maps to 0.
    val transactionType = if (firstString(record, listOf("transactionType", "transaction_type")).toIntOrNull() == 1) 1 else 0
    val successMessage = if (alreadyRecorded) DUPLICATE_TIP else userFacingSuccessMessage(apiMessage)
    return Result(
      ok = true,
      amount = amount,
      remark = remark,
      labelName = labelName,
      iconId = iconId,
      transactionDate = formatTransactionDate(transactionDate),
      alreadyRecorded = alreadyRecorded,
      dataId = dataId,
      accLabelId = accLabelId,
      accSummaryId = accSummaryId,
      transactionType = transactionType,
      message = successMessage,
    )
  }

  /**
   * Runs four fixed responses through parseAccountingResult and returns false at the first one
   * that does not give the expected Result.
   */
  fun runSelfCheck(): Boolean {
    val accepted = JSONObject().put("code", CODE_SUCCESS).put(
      "data",
      JSONObject().put("remark", "便利店"),
    )
    // A response with a remark but no amount must not produce ok.
    if (parseAccountingResult(accepted).ok) return false
    val payload = JSONObject().put("code", CODE_SUCCESS).put(
      "data",
      JSONObject().put("amount", "18.80").put("remark", "便利店"),
    )
    val result = parseAccountingResult(payload)
    if (!result.ok || result.amount != "18.8") return false
    val duplicate = JSONObject().put("code", CODE_ALREADY_RECORDED).put(
      "data",
      JSONObject().put("dataId", "123"),
    )
    val duplicateResult = parseAccountingResult(duplicate)
    if (!duplicateResult.ok || !duplicateResult.alreadyRecorded || duplicateResult.dataId != "123") return false
    // Here accDetailId is JSON null and no other id key exists, so the record id can only come
    // from the all-digit msg "1359".
    val duplicateFromRecordList = JSONObject().put("code", CODE_ALREADY_RECORDED).put("msg", "1359").put(
      "data",
      JSONObject().put(
        "recordList",
        JSONArray().put(
          JSONObject()
            .put("accDetailId", JSONObject.NULL)
            .put("amount", 4.5),
        ),
      ),
    )
    val duplicateFromRecordListResult = parseAccountingResult(duplicateFromRecordList)
    return duplicateFromRecordListResult.ok &&
      duplicateFromRecordListResult.alreadyRecorded &&
      duplicateFromRecordListResult.dataId == "1359"
  }

  /**
   * Rounds half-up to two decimals, then drops trailing zeros: "12.345" becomes "12.35" and "100"
   * becomes "100". Text that is not a number is returned trimmed but otherwise unchanged.
   */
  private fun formatAmount(raw: String): String {
    val value = raw.trim()
    if (value.isBlank()) return ""
    return runCatching {
      BigDecimal(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()
    }.getOrDefault(value)
  }

  /**
   * Numeric input is formatted in the device's default locale and time zone; for example
   * 1700000000 is below the threshold and is multiplied by 1000. Non-numeric text is returned
   * trimmed as it came.
   */
  private fun formatTransactionDate(raw: String): String {
    var value = raw.trim()
    if (value.isBlank()) return ""
    val numeric = value.toLongOrNull()
    if (numeric != null) {
      // Values below 1e11 are taken as seconds, larger ones as milliseconds.
      val millis = if (kotlin.math.abs(numeric) < 100000000000L) {
        numeric * 1000L
      } else {
        numeric
      }
      value = runCatching {
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(millis))
      }.getOrDefault(value)
    }
    return value
  }

  /**
   * All-digit messages are replaced because the duplicate path can carry a record id in the
   * message.
   */
  private fun userFacingSuccessMessage(raw: String): String {
    val value = raw.trim()
    if (value.isBlank() || value.all { it.isDigit() }) return SUCCESS_TIP
    if (value.equals("success", ignoreCase = true) || value.equals("ok", ignoreCase = true)) {
      return SUCCESS_TIP
    }
    return value
  }

  /**
   * Only positive ids and non-blank location fields are added, so missing values are left out
   * rather than sent as zero or blank.
   */
  private fun appendAccountingContext(
    fields: MutableMap<String, Any?>,
    extras: AutoBookkeepingNativeContext.AccountingContext,
    includeAssetId: Boolean,
  ) {
    if (extras.accSummaryId > 0) fields["accSummaryId"] = extras.accSummaryId
    if (includeAssetId && extras.assetId > 0) fields["assetId"] = extras.assetId
    appendLocation(fields, extras)
  }

  private fun appendLocation(
    fields: MutableMap<String, Any?>,
    extras: AutoBookkeepingNativeContext.AccountingContext,
  ) {
    if (extras.province.isNotBlank()) fields["province"] = extras.province
    if (extras.city.isNotBlank()) fields["city"] = extras.city
    if (extras.longitude.isNotBlank()) fields["longitude"] = extras.longitude
    if (extras.latitude.isNotBlank()) fields["latitude"] = extras.latitude
  }

  // Adds a seconds timestamp and an MD5 sign over the sorted "key=value" pairs followed by the secret.
  private fun signedBody(source: Map<String, Any?>, secret: String): JSONObject {
    // The copy keeps the caller's map unchanged.
    val fields = source.toMutableMap()
    // The timestamp is added before signing so it is covered by the sign.
    fields["t"] = System.currentTimeMillis() / 1000L
    // Keys sort in plain string order and the secret is appended with no separator:
    // {fileName=a.jpeg, t=1700} signs "fileName=a.jpeg&t=1700" plus the secret.
    val signSource = fields.keys.sorted().joinToString("&") { "$it=${fields[it]}" } + secret
    // "sign" is added after the source string is built, so it is not part of its own input.
    fields["sign"] = md5(signSource)
    return JSONObject(fields)
  }

  /**
   * Returns parsed JSON for every HTTP status, non-2xx included, and throws only on transport
   * errors, after logging them.
   */
  private fun postJson(
    url: String,
    token: String,
    body: JSONObject,
    readTimeoutMs: Int,
    logEnabled: Boolean,
    apiRemark: String,
  ): JSONObject {
    val startedAt = SystemClock.elapsedRealtime()
    AutoBookkeepingNativeHttpLogger.logRequest(logEnabled, apiRemark, "POST", url, body)
    val connection = URL(url).openConnection() as HttpURLConnection
    return try {
      connection.requestMethod = "POST"
      connection.connectTimeout = RECOGNIZE_CONNECT_TIMEOUT_MS
      connection.readTimeout = readTimeoutMs
      connection.doOutput = true
      // Redirects are not followed, so a 3xx answer surfaces as its own status code.
      connection.instanceFollowRedirects = false
      connection.setRequestProperty("Content-Type", "application/json")
      connection.setRequestProperty("Authorization", "Bearer $token")
      // The Die header is sent only when buildDieHeader yields a value.
      buildDieHeader()?.let { connection.setRequestProperty("Die", it) }
      connection.outputStream.use { output -> output.write(body.toString().toByteArray(Charsets.UTF_8)) }
      val statusCode = connection.responseCode
      val stream = if (statusCode in 200..299) connection.inputStream else connection.errorStream
      val root = if (stream == null) {
        // With no body stream, the HTTP status becomes the business code, so businessCode sees for
        // example 401 directly.
        JSONObject().put("code", statusCode)
      } else {
        val responseBody = stream.bufferedReader(Charsets.UTF_8).use { it.readText() }
        // A body that is not a JSON object becomes the HTTP status plus a format-error message
        // instead of an exception.
        runCatching { JSONObject(responseBody) }.getOrElse {
          JSONObject().put("code", statusCode).put("message", "服务响应格式错误")
        }
      }
      AutoBookkeepingNativeHttpLogger.logResponse(
        enabled = logEnabled,
        remark = apiRemark,
        method = "POST",
        displayUrl = url,
        statusCode = statusCode,
        data = root,
        durationMs = SystemClock.elapsedRealtime() - startedAt,
      )
      root
    } catch (error: Throwable) {
      // Reading responseCode can itself throw after a failure, so -1 is logged in that case.
      val statusCode = runCatching { connection.responseCode }.getOrDefault(-1)
      AutoBookkeepingNativeHttpLogger.logError(
        enabled = logEnabled,
        remark = apiRemark,
        method = "POST",
        statusCode = statusCode,
        durationMs = SystemClock.elapsedRealtime() - startedAt,
        message = error.message ?: "网络请求失败",
      )
      // Rethrown so the caller's runCatching produces its own failure message.
      throw error
    } finally {
      // Runs on both success and error paths, so the connection is always released.
      connection.disconnect()
    }
  }

  private fun putJpeg(uploadUrl: String, imageFile: File, logEnabled: Boolean): Boolean {
    val startedAt = SystemClock.elapsedRealtime()
    // The presigned URL is logged only as MASKED_UPLOAD_URL.
    AutoBookkeepingNativeHttpLogger.logRequest(logEnabled, REMARK_UPLOAD, "PUT", MASKED_UPLOAD_URL)
    val connection = URL(uploadUrl).openConnection() as HttpURLConnection
    return try {
      connection.requestMethod = "PUT"
      connection.connectTimeout = RECOGNIZE_CONNECT_TIMEOUT_MS
      connection.readTimeout = RECOGNIZE_UPLOAD_READ_TIMEOUT_MS
      connection.doOutput = true
      connection.instanceFollowRedirects = false
      connection.setRequestProperty("Content-Type", "image/jpeg")
      // The body length is fixed to the file size before streaming, so the upload is sent
      // unchunked.
      connection.setFixedLengthStreamingMode(imageFile.length())
      imageFile.inputStream().use { input -> connection.outputStream.use { output -> input.copyTo(output) } }
      val responseCode = connection.responseCode
      AutoBookkeepingNativeHttpLogger.logResponse(
        enabled = logEnabled,
        remark = REMARK_UPLOAD,
        method = "PUT",
        displayUrl = MASKED_UPLOAD_URL,
        statusCode = responseCode,
        data = null,
        durationMs = SystemClock.elapsedRealtime() - startedAt,
      )
      // Only a 2xx status counts as a successful upload; the response body is never read.
      responseCode in 200..299
    } catch (error: Throwable) {
      val statusCode = runCatching { connection.responseCode }.getOrDefault(-1)
      AutoBookkeepingNativeHttpLogger.logError(
        enabled = logEnabled,
        remark = REMARK_UPLOAD,
        method = "PUT",
        statusCode = statusCode,
        durationMs = SystemClock.elapsedRealtime() - startedAt,
        message = error.message ?: "图片上传失败",
      )
      throw error
    } finally {
      connection.disconnect()
    }
  }

  // Searches nested objects, arrays and embedded JSON strings for an upload URL with its file id.
  private fun findPresignedInfo(node: Any?, depth: Int = 0): Pair<String, String>? {
    // Recursion stops below depth 8, and JSON null ends the search for that branch.
    if (node == null || numberEquals(node, JSONObject.NULL) || depth > 8) return null
    when (node) {
      is JSONObject -> {
        val uploadUrl = node.optString("uploadUrl").ifBlank { node.optString("upload_url") }
        // The id is taken from fileId, then file_id, then id, with numbers turned into decimal
        // text.
        val fileId = node.opt("fileId")?.takeIf { !numberEquals(it, JSONObject.NULL) }?.let { toString_number_nullable(it, 10) }
          ?: node.opt("file_id")?.takeIf { !numberEquals(it, JSONObject.NULL) }?.let { toString_number_nullable(it, 10) }
          ?: node.opt("id")?.takeIf { !numberEquals(it, JSONObject.NULL) }?.let { toString_number_nullable(it, 10) }
        // The URL and id must sit in the same object; otherwise children are searched in key order
        // and the first match wins.
        if (uploadUrl.isNotBlank() && !fileId.isNullOrBlank()) return uploadUrl to fileId
        val keys = node.keys()
        while (keys.hasNext()) {
          val found = findPresignedInfo(node.opt(keys.next()), depth + 1)
          if (found != null) return found
        }
      }
      is JSONArray -> {
        for (index in 0 until node.length()) {
          val found = findPresignedInfo(node.opt(index), depth + 1)
          if (found != null) return found
        }
      }
      is String -> {
        val text = node.trim()
        if (text.startsWith("{")) {
          val parsed = runCatching { JSONObject(node) }.getOrNull()
          val found = findPresignedInfo(parsed, depth + 1)
          if (found != null) return found
        }
      }
    }
    return null
  }

  /**
   * Collects every non-null key at any depth into one flat map; nested objects are also stored as
   * their JSON text. A key seen again later overwrites the earlier value, so with
   * {"amount":"1","x":{"amount":"2"}} the result holds amount "2".
   */
  private fun flatten(node: Any?): Map<String, String> {
    val values = linkedMapOf<String, String>()
    fun walk(child: Any?) {
      when (child) {
        is JSONObject -> {
          val keys = child.keys()
          while (keys.hasNext()) {
            val key = keys.next()
            val value = child.opt(key)
            if (value != null && !numberEquals(value, JSONObject.NULL)) values[key] = toString_number_nullable(value, 10)
            walk(value)
          }
        }
        is JSONArray -> {
          for (index in 0 until child.length()) {
            walk(child.opt(index))
          }
        }
      }
    }
    walk(node)
    return values
  }

  private fun firstRecord(data: Any?): Map<String, String> {
    val objectData = data as? JSONObject
    val recordList = objectData?.optJSONArray("recordList")
    val first = recordList?.optJSONObject(0)
    return flatten(first ?: data)
  }

  /**
   * The order of keys sets the priority; blank values are skipped, and an empty string means none
   * matched.
   */
  private fun firstString(fields: Map<String, String>, keys: List<String>): String {
    return keys.firstNotNullOfOrNull { key -> fields[key]?.trim()?.takeIf { it.isNotEmpty() } }.orEmpty()
  }

  /**
   * Only the first recordList entry's accDetailId is used, and JSON null counts as absent.
   */
  private fun extractAccDetailIdFromRecordList(data: Any?): String {
    val objectData = data as? JSONObject ?: return ""
    val recordList = objectData.optJSONArray("recordList") ?: return ""
    val first = recordList.optJSONObject(0) ?: return ""
    val value = first.opt("accDetailId")
    if (value == null || numberEquals(value, JSONObject.NULL)) return ""
    return usableRecordId(toString_number_nullable(value, 10))
  }

  private fun usableRecordId(value: String?): String {
    val text = value?.trim().orEmpty()
    if (text.isEmpty() || text.equals("null", ignoreCase = true)) return ""
    return text
  }

  /**
   * Candidates are tried in order: the first record's accDetailId, the named id keys, a plain
   * "id", then the numeric message. Any candidate equal to iconId is rejected so an icon id is
   * never taken for a record id.
   */
  private fun extractRecordEditId(
    record: Map<String, String>,
    data: Any?,
    iconId: String,
    alreadyRecorded: Boolean,
    apiMessage: String,
  ): String {
    extractAccDetailIdFromRecordList(data).takeIf { it.isNotEmpty() && it != iconId }?.let { return it }
    val preferredKeys = listOf("dataId", "data_id", "accDetailId", "acc_detail_id", "repeatDataId", "repeat_data_id")
    val preferred = firstString(record, preferredKeys).ifBlank {
      findRecursiveString(data, preferredKeys.toSet())
    }
    if (preferred.isNotBlank() && preferred != iconId) return preferred
    val fallback = firstString(record, listOf("id")).ifBlank {
      findRecursiveString(data, setOf("id"))
    }
    if (fallback.isNotBlank() && fallback != iconId) return fallback
    // For an already recorded bill, a purely numeric message carries the record id.
    if (alreadyRecorded && apiMessage.isNotBlank() && apiMessage.all { it.isDigit() }) return apiMessage
    return ""
  }

  /**
   * Every requested key of an object is checked before its children, so a shallow match beats a
   * deeper one; the search stops below depth 8.
   */
  private fun findRecursiveString(node: Any?, keys: Set<String>, depth: Int = 0): String {
    if (node == null || depth > 8) return ""
    when (node) {
      is JSONObject -> {
        keys.forEach { key ->
          val value = node.opt(key)
            .takeIf { it != null && !numberEquals(it, JSONObject.NULL) }
            ?.let { toString_number_nullable(it, 10) }
            ?.trim()
            .orEmpty()
          if (value.isNotEmpty()) return value
        }
        val children = node.keys()
        while (children.hasNext()) {
          val found = findRecursiveString(node.opt(children.next()), keys, depth + 1)
          if (found.isNotEmpty()) return found
        }
      }
      is JSONArray -> {
        for (index in 0 until node.length()) {
          val found = findRecursiveString(node.opt(index), keys, depth + 1)
          if (found.isNotEmpty()) return found
        }
      }
    }
    return ""
  }

  /**
   * For {"code":"abc","statusCode":500} the code does not parse, so 500 is returned; with neither
   * key parseable the result is 200.
   */
  private fun businessCode(root: JSONObject): Int {
    val direct = root.opt("code")?.let { toString_number_nullable(it, 10) }?.toIntOrNull()
    if (direct != null) return direct
    return root.opt("statusCode")?.let { toString_number_nullable(it, 10) }?.toIntOrNull() ?: CODE_SUCCESS
  }

  /**
   * Uses msg before message, trims it, falls back when blank and caps the result at 200
   * characters.
   */
  private fun message(root: JSONObject, fallback: String): String {
    return root.optString("msg")
      .ifBlank { root.optString("message") }
      .trim()
      .ifBlank { fallback }
      .take(200)
  }

  private fun shouldLogHttp(env: String): Boolean {
    return env.trim().lowercase(Locale.ROOT) != "prod"
  }

  /**
   * Produces 32 lowercase hex characters.
   */
  private fun md5(value: String): String {
    val digest = MessageDigest.getInstance("MD5").digest(value.toByteArray(Charsets.UTF_8))
    return digest.joinToString("") { byte -> "%02x".format(byte) }
  }

  // Device header with placeholder identifiers, AES-encrypted and Base64-encoded.
  private fun buildDieHeader(): String? {
    // The ext field is a nested JSON string, not an object; any error while building the JSON
    // gives null, so no header is sent.
    return runCatching {
      val die = JSONObject()
        .put("imei", "unknown")
        .put("imeiMd5", "unknown")
        .put("oaid", "unknown")
        .put("oaidMd5", "unknown")
        .put("androidId", "unknown")
        .put("idfa", "unknown")
        .put("idfaMd5", "unknown")
        .put("model", Build.MODEL ?: "")
        .put("brand", Build.BRAND ?: "")
        .put("userId", JSONObject.NULL)
        .put("channel", "qiguang")
        .put("platform", "android")
        .put("os", "android")
        .put("osVersion", Build.VERSION.RELEASE ?: "")
        .put("ext", JSONObject().put("fallback", true).put("timestamp", System.currentTimeMillis()).toString())
      die
    }.getOrNull()?.let { DeviceReportAndroidNative.encryptDiePayload(it.toString()) }
  }

  /**
   * The message is copied into remark as well, so screens that show remark also show the failure
   * reason.
   */
  private fun failure(message: String, loginRequired: Boolean = false, vipRequired: Boolean = false): Result {
    return Result(ok = false, message = message, remark = message, loginRequired = loginRequired, vipRequired = vipRequired)
  }

  /**
   * Labels passed to the HTTP logger for each step.
   */
  private const val REMARK_PRESIGNED = "自动记账-获取文件上传预签名地址"
  private const val REMARK_UPLOAD = "自动记账-上传截图"
  private const val REMARK_CHECK = "自动记账-识别截图信息"
  private const val REMARK_CONTINUE = "自动记账-重复再记一笔"
  /**
   * Logged in place of the presigned upload URL, so that URL does not appear in logs.
   */
  private const val MASKED_UPLOAD_URL = "[预签名上传地址已脱敏]"
}
