/*
 * Keeps a per-device record of bill fingerprints in one SharedPreferences file so that the same
 * payment is not booked twice. Three JSON strings live there: the items map (fingerprint to
 * status, timestamp and optional snapshot), a map from accDetailId to fingerprint, and a
 * recent-ledger map rebuilt from records keyed by package, amount and time. Callers mark a
 * fingerprint in flight before a request, then call markConfirmed or releaseInFlight; status and
 * the detail lookups read these maps and drop entries past their TTL. Public methods are
 * @Synchronized on the object, so each read-modify-write of the stored JSON runs one at a time
 * within the process.
 */
package uts.sdk.modules.autoBookkeeping

import android.content.Context

import io.dcloud.uts.NumberKt

import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

/**
 * 自动记账账单去重的本地兜底层。
 *
 * 这里用本机 SharedPreferences 把 fingerprint 维护一份状态机：
 *  - IN_FLIGHT：请求已发出，等待响应。25s 自动超时
 *  - CONFIRMED：已经入过账。保留 90 天
 *  - 未出现：允许入账
 */
object AutoBookkeepingBillDeduper {
  /**
   * Computed result of status(); only the two strings in STATUS_IN_FLIGHT and STATUS_CONFIRMED are
   * ever stored, and NONE means no live entry.
   */
  enum class Status {
    NONE,
    IN_FLIGHT,
    CONFIRMED
  }

  /**
   * Stored as the "snapshot" object of a confirmed item and rebuilt field by field in
   * confirmedSnapshot.
   */
  data class Snapshot(
    val amount: String,
    val remark: String,
    val labelName: String,
    val iconId: String,
    val transactionDate: String
  )

  private const val PREFERENCES_NAME = "auto_bookkeeping_bill_dedup"
  private const val KEY_ITEMS = "items_v1"
  private const val KEY_ACC_DETAIL_MAP = "acc_detail_map_v1"
  private const val KEY_RECENT_LEDGER_ITEMS = "recent_ledger_items_v1"
  private const val STATUS_IN_FLIGHT = "in_flight"
  private const val STATUS_CONFIRMED = "confirmed"
  /**
   * 25 000 ms for in-flight entries; the confirmed TTL works out to 7 776 000 000 ms (90 days).
   */
  private const val IN_FLIGHT_TTL_MS = 25 * 1000L
  private const val CONFIRMED_TTL_MS = 90 * 24 * 60 * 60 * 1000L
  private const val MAX_ITEMS = 400

  /**
   * Drops expired entries from the passed object only, so the caller must write items back; the
   * accDetail map, however, is saved at once. Any status other than in_flight gets the 90-day TTL,
   * and a missing "at" reads as 0, so such an entry always expires. Example: in flight at 1 000,
   * now 27 000, age 26 000 > 25 000, removed.
   */
  private fun prune(context: Context, items: JSONObject, nowMs: Long) {
    val keysToRemove = mutableListOf<String>()
    val keys = items.keys()
    while (keys.hasNext()) {
      val key = keys.next()
      val item = items.optJSONObject(key) ?: continue
      val status = item.optString("status")
      val at = item.optLong("at")
      val ttl = if (status == STATUS_IN_FLIGHT) IN_FLIGHT_TTL_MS else CONFIRMED_TTL_MS
      if (nowMs - at > ttl) {
        keysToRemove.add(key)
      }
    }
    // Keys are collected first and removed after the loop so the keys iterator is not changed
    // while it is being walked.
    keysToRemove.forEach { key ->
      items.remove(key)
      // 同步清理 accDetailId 映射
      removeAccDetailMapping(context, key)
    }
  }

  /**
   * Reverse lookup by value: every accDetailId pointing at this fingerprint is dropped, and the
   * map is written only if something changed.
   */
  private fun removeAccDetailMapping(context: Context, fingerprint: String) {
    val map = readAccDetailMap(context)
    val keysToRemove = mutableListOf<String>()
    val iter = map.keys()
    while (iter.hasNext()) {
      val key = iter.next()
      if (map.optString(key) == fingerprint) {
        keysToRemove.add(key)
      }
    }
    if (keysToRemove.isEmpty()) {
      return
    }
    keysToRemove.forEach { map.remove(it) }
    writeAccDetailMap(context, map)
  }

  /**
   * 账单详情页是否已在本地确认入账。
   * sceneId 以 _bill_detail 结尾或带详情标题信号时才会判定。
   */
  @Synchronized
  fun isLocallyConfirmedBillDetail(
    context: Context,
    packageName: String,
    texts: List<String>,
    className: String = "",
    sceneId: String = "",
    amountHint: String = ""
  ): Boolean {
    return locallyConfirmedFingerprintForDetail(context, packageName, texts, className, sceneId, amountHint).isNotBlank()
  }

  @Synchronized
  fun isLocallyConfirmedFingerprint(context: Context, fingerprint: String, amountHint: String = ""): Boolean {
    // Non-durable fingerprints are never trusted. A confirmed match with no snapshot counts as
    // confirmed without any amount check; otherwise the matched alias key, the hint and the stored
    // amount decide.
    if (!AutoBookkeepingPureLogic.isDurableConfirmedFingerprint(fingerprint)) {
      return false
    }
    val status = confirmedKeyFor(context, fingerprint)
    if (status.isBlank()) {
      return false
    }
    // The snapshot is read under the matched alias, which may differ from the fingerprint passed
    // in.
    val snapshot = confirmedSnapshot(context, status) ?: return true
    return AutoBookkeepingPureLogic.shouldTrustLocalConfirmed(status, amountHint, snapshot.amount)
  }

  @Synchronized
  fun locallyConfirmedFingerprintForDetail(
    context: Context,
    packageName: String,
    texts: List<String>,
    className: String = "",
    sceneId: String = "",
    amountHint: String = "",
    candidateFingerprint: String = ""
  ): String {
    // Returns the stored key that matched, or "". Noise-filtered texts feed only the identity
    // check and the text fingerprint; the order-id and amount-time builders get the raw texts.
    val filteredTexts = texts.filter { !AutoBookkeepingPureLogic.isChromeNoise(it) }
    val sceneIsBillDetail = sceneId.endsWith("_bill_detail")
    val hasIdentity = sceneIsBillDetail || AutoBookkeepingPureLogic.hasDetailTitleSignal(filteredTexts)
    if (!hasIdentity) return ""
    val orderIdFingerprint = AutoBookkeepingPureLogic.buildOrderIdFingerprint(packageName, texts, className)
    if (orderIdFingerprint.isNotBlank()) {
      val orderKey = confirmedKeyFor(context, orderIdFingerprint)
      if (orderKey.isNotBlank()) return orderKey
      // substringAfter returns the whole string when "|id:" is absent. The scan then accepts any
      // confirmed key of this package that carries the same order id, whatever its amount part.
      val amountlessKey = findConfirmedFingerprintWithOrderId(context, packageName, orderIdFingerprint.substringAfter("|id:"))
      if (amountlessKey.isNotBlank()) return amountlessKey
    }
    val fingerprint = AutoBookkeepingPureLogic.buildFingerprint(packageName, amountHint, filteredTexts, className)
    if (AutoBookkeepingPureLogic.isDurableConfirmedFingerprint(fingerprint)) {
      val key = confirmedKeyFor(context, fingerprint)
      if (key.isNotBlank()) return key
    }
    // Tried after the order-id and text fingerprints have both failed to match.
    val amountTimeFp = AutoBookkeepingPureLogic.buildAmountTimeFingerprint(packageName, amountHint, texts, className)
    val amountTimeKey = confirmedKeyFor(context, amountTimeFp)
    if (amountTimeKey.isNotBlank()) return amountTimeKey
    // Last resort: the caller's candidate counts only if it has the same canonical identity as the
    // text fingerprint and passes the amount-aware check.
    if (candidateFingerprint.isNotBlank() && fingerprint.isNotBlank() &&
      AutoBookkeepingPureLogic.canonicalBillIdentity(fingerprint) ==
      AutoBookkeepingPureLogic.canonicalBillIdentity(candidateFingerprint) &&
      isLocallyConfirmedFingerprint(context, candidateFingerprint, amountHint)
    ) {
      val key = confirmedKeyFor(context, candidateFingerprint)
      return key.ifBlank { candidateFingerprint }
    }
    return ""
  }

  @Synchronized
  fun confirmedKeyFor(context: Context, fingerprint: String): String {
    // Aliases are tried in the order billIdentityAliases gives, and the first confirmed one wins,
    // so that order decides which key is returned.
    if (!AutoBookkeepingPureLogic.isDurableConfirmedFingerprint(fingerprint)) return ""
    for (alias in AutoBookkeepingPureLogic.billIdentityAliases(fingerprint)) {
      if (status(context, alias) == Status.CONFIRMED) return alias
    }
    return ""
  }

  /**
   * Linear scan in map order. Unlike status(), it checks the TTL inline rather than pruning.
   * Example: orderId 123 matches keys ending "|id:123" or containing "|id:123|", but not
   * "|id:1234".
   */
  private fun findConfirmedFingerprintWithOrderId(context: Context, packageName: String, orderId: String): String {
    if (orderId.isBlank()) return ""
    val marker = "|id:$orderId"
    val items = readItems(context)
    val now = System.currentTimeMillis()
    val keys = items.keys()
    while (keys.hasNext()) {
      val key = keys.next()
      if (!key.startsWith("$packageName|") || !(key.endsWith(marker) || key.contains("$marker|"))) continue
      val item = items.optJSONObject(key) ?: continue
      if (item.optString("status") != STATUS_CONFIRMED) continue
      if (now - item.optLong("at") > CONFIRMED_TTL_MS) continue
      return key
    }
    return ""
  }

  @Synchronized
  fun status(context: Context, fingerprint: String, nowMs: Long = System.currentTimeMillis()): Status {
    // Pruning here changes only this in-memory copy; the stored items are cleaned on the next put.
    if (fingerprint.isBlank()) return Status.NONE
    val items = readItems(context)
    prune(context, items, nowMs)
    val item = items.optJSONObject(fingerprint)
    if (item == null) {
      // With no stored entry, a durable fingerprint still counts as confirmed when the
      // recent-ledger map holds exactly one bill under that key.
      if (!AutoBookkeepingPureLogic.isDurableConfirmedFingerprint(fingerprint)) return Status.NONE
      return if (findRecentLedgerItem(context, fingerprint) != null) Status.CONFIRMED else Status.NONE
    }
    val at = item.optLong("at")
    return when (item.optString("status")) {
      // Both branches recheck age against the same nowMs. A confirmed entry also needs a durable
      // fingerprint, so it reads as NONE if that check later fails.
      STATUS_IN_FLIGHT -> if (nowMs - at <= IN_FLIGHT_TTL_MS) Status.IN_FLIGHT else Status.NONE
      STATUS_CONFIRMED -> if (AutoBookkeepingPureLogic.isDurableConfirmedFingerprint(fingerprint) && nowMs - at <= CONFIRMED_TTL_MS) Status.CONFIRMED else Status.NONE
      else -> Status.NONE
    }
  }

  @Synchronized
  fun markInFlight(context: Context, fingerprint: String) {
    // Replaces any existing entry, a confirmed one included, and resets its time.
    put(context, fingerprint, STATUS_IN_FLIGHT)
  }

  @Synchronized
  fun markConfirmed(context: Context, fingerprint: String, snapshot: Snapshot? = null, accDetailId: String? = null) {
    // Fingerprints that are not durable are never stored as confirmed; only a pending in-flight
    // marker for them is cleared.
    if (!AutoBookkeepingPureLogic.isDurableConfirmedFingerprint(fingerprint)) {
      releaseInFlight(context, fingerprint)
      return
    }
    put(context, fingerprint, STATUS_CONFIRMED, snapshot)
    // The id is trimmed, and a literal "null" in any case is ignored, as is a blank one.
    if (!accDetailId.isNullOrBlank() && !accDetailId.trim().equals("null", ignoreCase = true)) rememberAccDetailFingerprint(context, accDetailId.trim(), fingerprint)
  }

  @Synchronized
  fun releaseConfirmedForAccDetailId(context: Context, accDetailId: String): Boolean {
    // Returns true only when both the mapping and the item existed; the mapping is removed and
    // saved even when the item is already gone.
    val key = accDetailId.trim()
    if (key.isBlank()) return false
    val map = readAccDetailMap(context)
    val fingerprint = map.optString(key, "")
    if (fingerprint.isBlank()) return false
    map.remove(key)
    writeAccDetailMap(context, map)
    val items = readItems(context)
    if (!items.has(fingerprint)) return false
    items.remove(fingerprint)
    writeItems(context, items)
    return true
  }

  @Synchronized
  fun accDetailIdForFingerprint(context: Context, fingerprint: String): String {
    if (fingerprint.isBlank()) return ""
    val map = readAccDetailMap(context)
    val keys = map.keys()
    while (keys.hasNext()) {
      val key = keys.next()
      // Returns the first matching key in map order, skipping a literal "null" key.
      if (map.optString(key) == fingerprint && !key.equals("null", ignoreCase = true)) return key
    }
    return ""
  }

  @Synchronized
  fun confirmedSnapshot(context: Context, fingerprint: String): Snapshot? {
    // The ledger fallback is used only when no item exists. A confirmed item stored without a
    // snapshot yields null instead.
    if (status(context, fingerprint) != Status.CONFIRMED) return null
    val item = readItems(context).optJSONObject(fingerprint)
      ?: return findRecentLedgerItem(context, fingerprint)?.let { fallbackItem ->
      val snapshot = fallbackItem.optJSONObject("snapshot") ?: return null
      return Snapshot(
        snapshot.optString("amount"),
        snapshot.optString("remark"),
        snapshot.optString("labelName"),
        snapshot.optString("iconId"),
        snapshot.optString("transactionDate")
      )
    }
    val snapshot = item.optJSONObject("snapshot") ?: return null
    return Snapshot(
      snapshot.optString("amount"),
      snapshot.optString("remark"),
      snapshot.optString("labelName"),
      snapshot.optString("iconId"),
      snapshot.optString("transactionDate")
    )
  }

  @Synchronized
  fun syncRecentLedgerRecords(context: Context, recordsJson: String): Boolean {
    // Each call replaces the whole recent-ledger map. Unparsable JSON returns false and leaves
    // stored data untouched; a blank string stores an empty map.
    val records = runCatching { JSONArray(recordsJson.ifBlank { "[]" }) }.getOrElse { return false }
    val timeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
    val ledgerItems = JSONObject()
    val packageNames = listOf("com.tencent.mm", "com.eg.android.AlipayGphone", "com.unionpay")
    for (index in 0 until records.length()) {
      val record = records.optJSONObject(index) ?: continue
      val rawAmount = record.opt("amount") ?: continue
      val amount = NumberKt.toString_number_nullable(rawAmount, 10) ?: continue
      // Commas are dropped and the sign is removed, so "-1,234.50" becomes 1234.50 and then the
      // text "1234.5"; zero and unparsable amounts are skipped.
      val normalizedAmount = amount.replace(",", "").toBigDecimalOrNull()?.abs() ?: continue
      if (normalizedAmount <= BigDecimal.ZERO) continue
      val amountText = normalizedAmount.stripTrailingZeros().toPlainString()
      // Epoch milliseconds are formatted in the device's default time zone; Locale.US only fixes
      // the digit format.
      val txMs = record.optLong("transactionDate", 0L)
      if (txMs <= 0) continue
      val transactionDate = timeFormat.format(Date(txMs))
      val snapshot = JSONObject()
        .put("amount", amountText)
        .put("remark", record.optString("remark"))
        .put("labelName", record.optString("labelName"))
        .put("iconId", record.optString("iconId"))
        .put("transactionDate", transactionDate)
      // 每个支付包名都按金额+时间登记一份，count 记录同一键下的账单条数
      for (packageName in packageNames) {
        // Each record is registered under all three package names. If two records share amount and
        // second, count reaches 2 and findRecentLedgerItem rejects that key; the snapshot kept is
        // from the first record.
        val key = "$packageName|amt:$amountText|t:$transactionDate"
        val item = ledgerItems.optJSONObject(key)
          ?: JSONObject().put("count", 0).put("snapshot", snapshot)
        item.put("count", item.optInt("count", 0) + 1)
        ledgerItems.put(key, item)
      }
    }
    // commit writes synchronously and returns whether the write succeeded.
    return context.applicationContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
      .edit()
      .putString(KEY_RECENT_LEDGER_ITEMS, ledgerItems.toString())
      .commit()
  }

  @Synchronized
  fun clearAll(context: Context): Boolean {
    // Wipes all three maps at once, in-flight markers included.
    return context.applicationContext
      .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
      .edit()
      .clear()
      .commit()
  }

  @Synchronized
  fun releaseInFlight(context: Context, fingerprint: String) {
    val items = readItems(context)
    // Only an in-flight entry is removed; a confirmed one stays.
    if (items.optJSONObject(fingerprint)?.optString("status") == STATUS_IN_FLIGHT) {
      items.remove(fingerprint)
      writeItems(context, items)
    }
  }

  /**
   * Blank fingerprints are ignored. The entry is replaced with a fresh "at", so re-marking
   * restarts its TTL.
   */
  private fun put(context: Context, fingerprint: String, status: String, snapshot: Snapshot? = null) {
    if (fingerprint.isBlank()) return
    val now = System.currentTimeMillis()
    val items = readItems(context)
    // 写入前先 prune，清理过期记录
    prune(context, items, now)
    val item = JSONObject()
      .put("status", status)
      .put("at", now)
    if (snapshot != null) {
      item.put(
        "snapshot",
        JSONObject()
          .put("amount", snapshot.amount)
          .put("remark", snapshot.remark)
          .put("labelName", snapshot.labelName)
          .put("iconId", snapshot.iconId)
          .put("transactionDate", snapshot.transactionDate)
      )
    }
    items.put(fingerprint, item)
    // Evicts the entries with the smallest "at" down to the cap. Example: 401 entries remove
    // exactly one.
    if (items.length() > MAX_ITEMS) {
      val oldest = items.keys().asSequence().mapNotNull { key ->
        items.optJSONObject(key)?.let { key to it.optLong("at") }
      }.sortedBy { it.second }.take(items.length() - MAX_ITEMS).toList()
      oldest.forEach { items.remove(it.first) }
    }
    writeItems(context, items)
  }

  private fun rememberAccDetailFingerprint(context: Context, accDetailId: String, fingerprint: String) {
    if (accDetailId.isBlank() || fingerprint.isBlank()) return
    val map = readAccDetailMap(context)
    map.put(accDetailId, fingerprint)
    writeAccDetailMap(context, map)
  }

  private fun readAccDetailMap(context: Context): JSONObject {
    val raw = context.applicationContext
      .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
      .getString(KEY_ACC_DETAIL_MAP, null)
    // Missing or corrupt JSON reads as an empty object, and the next write replaces it.
    return runCatching { JSONObject(raw ?: "{}") }.getOrElse { JSONObject() }
  }

  private fun writeAccDetailMap(context: Context, map: JSONObject) {
    context.applicationContext
      .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
      .edit()
      .putString(KEY_ACC_DETAIL_MAP, map.toString())
      .commit()
  }

  private fun readItems(context: Context): JSONObject {
    val raw = context.applicationContext
      .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
      .getString(KEY_ITEMS, null)
    return runCatching { JSONObject(raw ?: "{}") }.getOrElse { JSONObject() }
  }

  private fun readRecentLedgerItems(context: Context): JSONObject {
    val raw = context.applicationContext
      .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
      .getString(KEY_RECENT_LEDGER_ITEMS, null)
    return runCatching { JSONObject(raw ?: "{}") }.getOrElse { JSONObject() }
  }

  private fun findRecentLedgerItem(context: Context, fingerprint: String): JSONObject? {
    if (!AutoBookkeepingPureLogic.isDurableConfirmedFingerprint(fingerprint)) return null
    val item = readRecentLedgerItems(context).optJSONObject(fingerprint) ?: return null
    // Only an unambiguous key with exactly one ledger bill is accepted.
    if (item.optInt("count", 0) != 1) return null
    return item
  }

  private fun writeItems(context: Context, items: JSONObject) {
    context.applicationContext
      .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
      .edit()
      .putString(KEY_ITEMS, items.toString())
      .commit()
  }
}
