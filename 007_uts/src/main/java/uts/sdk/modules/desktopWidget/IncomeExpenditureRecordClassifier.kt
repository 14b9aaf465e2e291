/*
 * Decides for each snapshot row whether it is an expense or an income. An explicit labelType
 * always wins. Otherwise classify looks for an assignment whose sums match both totals within
 * TOLERANCE, by exhaustive bitmask search over up to 24 rows. When that fails, it falls back to a
 * greedy fill that takes rows largest first and places them against the remaining expense and
 * income budgets.
 */
package uts.sdk.modules.desktopWidget

import kotlin.math.abs
import kotlin.math.max
import org.json.JSONObject

/**
 * 收支快照：按行决定 expense / income（优先 labelType，否则按 total 分摊）。
 */
object IncomeExpenditureRecordClassifier {
    /**
     * Absolute tolerance used for every floating-point sum comparison.
     */
    private const val TOLERANCE = 0.001

    /**
     * Accepts labelType as a number or a numeric string. Number.toInt truncates, so 1.9 becomes
     * income; " 0 " trims to expense; "1.0" fails toIntOrNull and gives null.
     */
    fun explicitRecordType(record: JSONObject): String? {
        val labelType = when (val raw = record.opt("labelType")) {
            is Number -> raw.toInt()
            is String -> raw.trim().toIntOrNull()
            else -> null
        }
        return when (labelType) {
            1 -> "income"
            0 -> "expense"
            else -> null
        }
    }

    /**
     * The result has exactly one entry per amount. A hint list whose length differs from the
     * amounts is not trusted for the exact search, so it goes straight to the greedy path.
     */
    fun classify(
        amounts: List<Double>,
        explicit: List<String?>,
        expenseSum: Double,
        incomeSum: Double
    ): List<String> {
        val count = amounts.size
        if (count == 0) return emptyList()
        if (explicit.size != count) {
            return classifyByRemainingBudget(amounts, explicit, expenseSum, incomeSum)
        }
        if (explicit.all { it != null }) {
            return explicit.map { it!! }
        }
        // The limit of 24 keeps 1 shl count inside Int and caps the search at about 16.7 million
        // masks. Larger inputs skip straight to the greedy path.
        if (count <= 24) {
            val totalAmount = amounts.sum()
            // When the amounts don't add up to expenseSum plus incomeSum, no split can match both
            // totals, so the search is skipped.
            if (abs(totalAmount - (expenseSum + incomeSum)) <= TOLERANCE) {
                val maskCount = 1 shl count
                // Bit i set means row i is an expense, and the lowest matching mask wins. Example:
                // amounts [10, 5, 5], expense 5, income 15. Masks 0 and 1 give expense 0 and 10;
                // mask 2 gives 5, so the result is income, expense, income.
                for (mask in 0 until maskCount) {
                    if (!maskMatchesExplicit(mask, explicit)) continue
                    var maskExpense = 0.0
                    for (i in 0 until count) {
                        if (mask and (1 shl i) != 0) maskExpense += amounts[i]
                    }
                    if (abs(maskExpense - expenseSum) > TOLERANCE) continue
                    val maskIncome = totalAmount - maskExpense
                    if (abs(maskIncome - incomeSum) > TOLERANCE) continue
                    return (0 until count).map { i ->
                        if (mask and (1 shl i) != 0) "expense" else "income"
                    }
                }
            }
        }
        return classifyByRemainingBudget(amounts, explicit, expenseSum, incomeSum)
    }

    /**
     * Rejects a mask that contradicts any hinted row. Rows with a null hint may take either side.
     */
    private fun maskMatchesExplicit(mask: Int, explicit: List<String?>): Boolean {
        for (i in explicit.indices) {
            val hint = explicit[i] ?: continue
            val isExpense = mask and (1 shl i) != 0
            if (hint == "expense" && !isExpense) return false
            if (hint == "income" && isExpense) return false
        }
        return true
    }

    /**
     * Rows are visited largest first, and hinted rows still use up their side's budget, never
     * below zero. Example: amounts [30, 20], expense 20, income 30. 30 fits only income
     * (incomeLeft becomes 0), then 20 fits expense.
     */
    private fun classifyByRemainingBudget(
        amounts: List<Double>,
        explicit: List<String?>,
        expenseSum: Double,
        incomeSum: Double
    ): List<String> {
        val count = amounts.size
        val result = MutableList(count) { "expense" }
        var expenseLeft = expenseSum
        var incomeLeft = incomeSum
        val order = (0 until count).sortedByDescending { amounts[it] }
        for (index in order) {
            val hint = explicit.getOrNull(index)
            if (hint != null) {
                result[index] = hint
                if (hint == "expense") {
                    expenseLeft = max(0.0, expenseLeft - amounts[index])
                } else {
                    incomeLeft = max(0.0, incomeLeft - amounts[index])
                }
                continue
            }
            val amount = amounts[index]
            val fitExpense = expenseLeft > 0 && amount <= expenseLeft + TOLERANCE
            val fitIncome = incomeLeft > 0 && amount <= incomeLeft + TOLERANCE
            if (fitExpense && !fitIncome) {
                result[index] = "expense"
                expenseLeft = max(0.0, expenseLeft - amount)
            } else if (fitIncome && !fitExpense) {
                result[index] = "income"
                incomeLeft = max(0.0, incomeLeft - amount)
            } else if (fitExpense && fitIncome) {
                if (expenseLeft <= incomeLeft) {
                    result[index] = "expense"
                    expenseLeft = max(0.0, expenseLeft - amount)
                } else {
                    result[index] = "income"
                    incomeLeft = max(0.0, incomeLeft - amount)
                }
            } else if (expenseLeft >= incomeLeft) {
                result[index] = "expense"
            } else {
                result[index] = "income"
            }
        }
        return result
    }
}
