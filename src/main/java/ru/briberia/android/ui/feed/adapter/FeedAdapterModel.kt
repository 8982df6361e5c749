package ru.briberia.android.ui.feed.adapter

import ru.briberia.android.models.FeedItem

/**
 * Класс, содержащий в себе все нужные поля для инициализации {@link FeedAdapter}
 * {@link FeedAdapterModel#postsList}          - посты, отображаемые фидом
 * {@link FeedAdapterModel#isTopPagingEnabled} - признак пейджинга вверх
 * {@link FeedAdapterModel#isBottomPagingEnabled} - признак пейджинга вниз
 * {@link FeedAdapterModel#promptType} - тип предложения по оценке приложения или изменению фида. Может быть -1 если на этой вкладке не отображаются предложения
 */
public data class FeedAdapterModel(
    val postsList: ArrayList<FeedItem>,
    val isTopPagingEnabled: Boolean,
    val isBottomPagingEnabled: Boolean,
    val promptType: Int
)
