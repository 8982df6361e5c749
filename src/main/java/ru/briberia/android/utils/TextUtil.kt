/*
 * Picks the Russian noun form matching a count, using per-word arrays of three forms for counts
 * ending in 1, in 2–4, and all others.
 */
package ru.briberia.android.utils

object TextUtil {

    enum class WordType(val declinedWordForm: Array<String>) {
        LIKES(arrayOf("эмоция", "эмоции", "эмоций")),
        SECRETS(arrayOf("секрет", "секрета", "секретов")),
        COMMENTS(arrayOf("комментарий", "комментария", "комментариев")),
        BOOKMARKS(arrayOf("закладка", "закладки", "закладок")),
        POSTS(arrayOf("пост", "поста", "постов"))
    }

    fun getWorldFormForNumber(wordType: WordType, number: Int): String {
        val declinedWordForm = wordType.declinedWordForm
        // For example, 21 gives index 0, 23 gives 1, and 11, 12 and 25 give 2, because the teens
        // always take the third form.
        val formIndex: Int = when {
            (number % 10 == 1) && ((number % 100) != 11) -> 0
            (number % 10 in 2..4) && ((number % 100) !in 10..20) -> 1
            else -> 2
        }

        return String.format(declinedWordForm[formIndex], number)
    }
}
