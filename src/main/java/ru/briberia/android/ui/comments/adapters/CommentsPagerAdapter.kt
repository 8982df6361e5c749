/*
 * Builds three comment tabs, for either a post's comments or a user's comments. The init block
 * fixes the tab order in commentTypes, which then drives page titles, labels and the type passed
 * to each CommentsListFragment. User comment pages take their type from the position alone. Saved
 * fragment state is discarded, so pages are rebuilt through getItem.
 */
package ru.briberia.android.ui.comments.adapters

import android.os.Parcelable
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import ru.briberia.android.R
import ru.briberia.android.ui.base.BaseFragment
import ru.briberia.android.ui.comments.CommentsListFragment
import ru.briberia.android.ui.comments.usercomments.UserCommentsFragment

class CommentsPagerAdapter(
    fm: FragmentManager,
    defaultCommentsPosition: Int,
    private val pagerInstance: PagerInstance,
) : FragmentStatePagerAdapter(fm) {

    /**
     * Holds string resource ids in tab order. It must stay declared above init, because
     * initializers run in source order and init overwrites this array.
     */
    private var commentTypes = IntArray(3)

    fun getTypeLabel(position: Int): String {
        // Any id other than new or old yields best, including an unfilled zero.
        val type = commentTypes[position]
        return when (type) {
            R.string.new_ -> "new"
            R.string.old -> "old"
            else -> "best"
        }
    }

    init {
        val types = intArrayOf(R.string.new_, R.string.old, R.string.best)
        if (pagerInstance is PagerInstance.FromPostComments) {
            if (defaultCommentsPosition != 0) {
                // A specific comment id, with no last-viewed saving, keeps the natural order even
                // when a default tab is set.
                if (pagerInstance.commentId != -1 && !pagerInstance.isNeedToSaveLastViewedComment) {
                    commentTypes = types
                } else { // поставить кнопку, которая выбрана по дефолту первой и по порядку остальные
                    // Puts the default tab first, then new, then the leftover type. A default of 2
                    // gives best, new, old, and a default of 1 gives old, new, best. A position
                    // outside 0 to 2 throws.
                    commentTypes[0] = types[defaultCommentsPosition]
                    commentTypes[1] = types[0]
                    commentTypes[2] = types[if (defaultCommentsPosition == 1) 2 else 1]
                }
            } else { // порядок кнопок остается нетронутым
                commentTypes = types
            }
        } else if (pagerInstance is PagerInstance.FromUserComments) {
            commentTypes = types
        }
    }

    override fun getItem(position: Int): BaseFragment {
        when (pagerInstance) {
            is PagerInstance.FromPostComments -> {
                val fragment = CommentsListFragment.newInstance(
                    postId = pagerInstance.postId,
                    commentsType = commentTypes[position],
                    commentId = pagerInstance.commentId,
                    rootId = pagerInstance.rootCommentId,
                    source = pagerInstance.source,
                )
                fragment.setParentFragment(pagerInstance.enterFragment)
                return fragment
            }
            is PagerInstance.FromUserComments -> {
                val userCommentsType = when (position) {
                    1 -> UserCommentsType.Old
                    2 -> UserCommentsType.Best
                    else -> UserCommentsType.New
                }
                return UserCommentsFragment.newInstance(
                    pagerInstance.userId,
                    userCommentsType,
                )
            }
        }
    }

    override fun restoreState(state: Parcelable?, loader: ClassLoader?) {
        // Do nothing.
    }

    /**
     * Returning null here and ignoring restoreState means no page state survives recreation.
     */
    override fun saveState(): Parcelable? = null

    override fun getCount(): Int = commentTypes.size

    override fun getPageTitle(position: Int): String {
        return when (pagerInstance) {
            is PagerInstance.FromPostComments -> {
                pagerInstance.enterFragment.getString(commentTypes[position])
            }
            is PagerInstance.FromUserComments -> {
                pagerInstance.enterFragment.getString(commentTypes[position])
            }
        }
    }
}
