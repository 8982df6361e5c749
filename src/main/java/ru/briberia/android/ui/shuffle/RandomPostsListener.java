/*
 * Callback through which a finished random-posts request hands its response to the consumer.
 */
package ru.briberia.android.ui.shuffle;

import androidx.annotation.NonNull;

import ru.briberia.android.models.feed.PostsResponseModel;

public interface RandomPostsListener {

	void onRandomPostsLoaded(@NonNull PostsResponseModel postsResponseModel);
}
