/*
 * Base for list items that derives a per-type index from the item's sealed parent through Kotlin
 * reflection. The index is computed lazily, once per instance.
 */
package ru.briberia.core.ui.vm

import androidx.annotation.Keep
import kotlin.reflect.full.superclasses

@Keep
abstract class ListItem {
    abstract val id: String

    val ordinal: Int by lazy {
        val klass = this::class

        // 부모 클래스 중 하나가 sealed class일 경우에만 리스트 아이템으로 사용 가능
        val sealedKlass = klass.superclasses.firstOrNull { it.isSealed }

        // Example: a subclass listed second in its sealed parent's sealedSubclasses gets ordinal
        // 1. With no sealed superclass, error throws IllegalStateException instead.
        sealedKlass
            ?.sealedSubclasses
            ?.indexOfFirst { klass == it }
            ?: error("Class $klass is not a sealed sub class, " +
                "but has following superclasses: ${klass.superclasses}")
    }

    val hasAdjacentTypes: Boolean by lazy { this::class.superclasses.any { it.isSealed } }
}
