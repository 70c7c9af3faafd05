package org.zalvara

import java.util.Stack

object WildcardMatcher {

    /**
     * Case-insensitive matching of simple strings with simple wildcards; "*" which represents any string of
     * characters, and "?" that represents any character.
     *
     *
     * Example:
     * check
     * "abc" with "abc" = match
     * "abc" with "a*" = match
     * "abcd" with "a?*" = match
     * "abcd" with "*c?" = match
     *
     * @param stringToMatch            String to match with the wildcardString
     * @param wildcardMatcherString    String with wildcards (* and ?)
     * @return true if stringToMatch is matched by wildcardString
     */
    @JvmStatic
    fun matches(stringToMatch: String, wildcardMatcherString: String): Boolean {
        // Both sides are lowercased here, so matchesPrepared is told not to repeat it.
        val normalizedString = stringToMatch.lowercase()
        val normalizedMatcher = wildcardMatcherString.lowercase()
        return matchesPrepared(normalizedString, normalizedMatcher, true)
    }

    private fun matchesSimple(stringToMatch: String, wildcardMatcherString: String): Boolean {
        return matches(stringToMatch, wildcardMatcherString)
    }


    private fun matchesPrepared(stringToMatch: String, wildcardMatcherString: String, checked: Boolean): Boolean {
        //--- Wildcard */abc*d matches */abc/b1/b2/d but not only to */abc/b1/d...
        val normalizedString = if (checked) stringToMatch else stringToMatch.lowercase()
        val normalizedPattern = if (checked) wildcardMatcherString else wildcardMatcherString.lowercase()
        // For example, "a?*c**d" splits into [a, ?, *, c, *, d], with runs of * collapsed to one.
        val wildcardParts: Array<String> = splitPattern(normalizedPattern)
        val stack: Stack<IntArray> = Stack<IntArray>()
        var hasStar = false
        var globalStart = 0
        var globalWildcardIndex = 0
        do {
            if (stack.size > 0) {
                // Backtrack to a later occurrence of a part that followed a *
                val pop = stack.pop()
                globalWildcardIndex = pop[0]
                globalStart = pop[1]
                // Popped entries always come from a part after a *, so that part is searched for
                // again instead of being anchored.
                hasStar = true
            }
            val matchResult =
                matchSegments(globalWildcardIndex, wildcardParts, globalStart, hasStar, normalizedString, stack)
            hasStar = matchResult.first
            globalStart = matchResult.second
            globalWildcardIndex = matchResult.third
            // Succeeds only when every part is used and the position is exactly at the end. "*ab"
            // on "abab" first stops at 2, then backtracks to the occurrence at 2 and ends at 4.
            if ((globalWildcardIndex == wildcardParts.size) && globalStart == normalizedString.length) return true
            // No later occurrence is left to retry.
            if (stack.size <= 0) return false
        } while (true)
    }

    private fun splitPattern(pattern: String): Array<String> {
        // A pattern without wildcards is one literal part, which must equal the whole lowercased
        // string.
        if (pattern.indexOf("?") == -1 && pattern.indexOf("*") == -1) return arrayOf(pattern)
        val chars = pattern.toCharArray()
        val (_, parts) = chars.fold(Pair(0, ArrayList<String>())) { (index, list), c ->
            val i = index + 1
            val updatedList = when (c) {
                '?' -> list.apply { add("?") }
                '*' -> list.apply {
                    // Consecutive * collapse into one, and a leading * is kept.
                    if (size == 0 || (index > 0 && get(size - 1) != "*")) add("*")
                }
                else -> {
                    val part = "$c"
                    list.apply {
                        // Literal characters join the preceding literal part. After ? or *, a new
                        // part starts.
                        if (lastIndex >= 0 && get(lastIndex) != "?" && get(lastIndex) != "*") {
                            // Append to the literal part collected so far
                            set(lastIndex, get(lastIndex) + part)
                        } else {
                            add(part)
                        }
                    }
                }
            }
            Pair(i, updatedList)
        }
        return parts.toTypedArray()
    }


    private fun findNextIndex(
        globalStart: Int,
        normalizedString: String,
        wildcardParts: Array<String>,
        i: Int,
        stack: Stack<IntArray>
    ): Int {
        val newGlobalStart = normalizedString.indexOf(wildcardParts[i], globalStart)
        if (newGlobalStart != -1) {
            // Records the next occurrence, overlaps included, as a backtracking point. Popping it
            // repeats this search from that position.
            val nextOccurrence: Int = normalizedString.indexOf(wildcardParts[i], newGlobalStart + 1)
            if (nextOccurrence >= 0) {
                stack.push(intArrayOf(i, nextOccurrence))
            }
        }
        return newGlobalStart
    }

    /**
     * Matches the pattern parts from the given part index and string position.
     *
     * @return (hasStar, string position, part index) where matching stopped
     */
    private fun matchSegments(
        globalWildcardIndex: Int,
        wildcardParts: Array<String>,
        globalStart: Int,
        hasStar: Boolean,
        normalizedString: String,
        stack: Stack<IntArray>
    ): Triple<Boolean, Int, Int> {
        var newGlobalStart = globalStart
        var newGlobalWildcardIndex = globalWildcardIndex
        var newHasStar = hasStar
        while (newGlobalWildcardIndex < wildcardParts.size) { // Run through pattern parts (*part1*part2*part3)
            val part = wildcardParts[newGlobalWildcardIndex]
            if (part == "?") { // If ? then it will match any character
                if (newGlobalStart >= normalizedString.length) break // No character is left for it
                ++newGlobalStart // Only need to move ahead one character
                newGlobalWildcardIndex++
                continue // A * before the ? still lets the next part float
            } else if (part == "*") { // If *, the next part may match anywhere further on
                if (newGlobalWildcardIndex == wildcardParts.size - 1) // unless its the last part, which mean we match whole string
                    newGlobalStart = normalizedString.length
                newHasStar = true
                newGlobalWildcardIndex++
                continue
            } else  // Check if we have a match of part between wildcards
            {
                val matched = if (newHasStar) {
                    newGlobalStart = findNextIndex(newGlobalStart, normalizedString, wildcardParts, newGlobalWildcardIndex, stack)
                    newGlobalStart != -1
                } else {
                    // Without a preceding *, the part must start exactly at the current position.
                    normalizedString.startsWith(part, newGlobalStart)
                }
                if (!matched) break // Failed
                newGlobalStart += part.length // Part matched; move forward
            }
            // Only the part directly after a * (and any ? between) may float.
            newHasStar = false
            newGlobalWildcardIndex++
        }
        return Triple(newHasStar, newGlobalStart, newGlobalWildcardIndex)
    }
}
