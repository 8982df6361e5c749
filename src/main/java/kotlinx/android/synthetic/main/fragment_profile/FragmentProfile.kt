// Stands in for the view accessors the kotlin-android-extensions plugin generated for layout fragment_profile.
package kotlinx.android.synthetic.main.fragment_profile

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import de.hdodenhof.circleimageview.CircleImageView
import ru.briberia.android.R

// Like the generated accessors, these give null (a platform type) while the fragment has no view,
// so checks such as `avatar == null` in ProfileFragment keep working.

val Fragment.toolbar
    get() = Toolbar::class.java.cast(view?.findViewById<View>(R.id.toolbar))

/**
 * Each accessor walks the fragment's view tree again on every read. Class.cast throws
 * ClassCastException if the view under that id is not of the named type, while a missing id or
 * absent view yields null.
 */
val Fragment.crown
    get() = ImageView::class.java.cast(view?.findViewById<View>(R.id.crown))

/**
 * Cast to CircleImageView, a library subclass of ImageView, so the layout must declare that type
 * or a subclass of it for this read to succeed.
 */
val Fragment.avatar
    get() = CircleImageView::class.java.cast(view?.findViewById<View>(R.id.avatar))

/**
 * Typed as TextView, so a Button in the layout, being a TextView subclass, would also pass the
 * cast.
 */
val Fragment.helpRatingBtn
    get() = TextView::class.java.cast(view?.findViewById<View>(R.id.helpRatingBtn))

val Fragment.ratingTitle
    get() = TextView::class.java.cast(view?.findViewById<View>(R.id.ratingTitle))

val Fragment.rating
    get() = TextView::class.java.cast(view?.findViewById<View>(R.id.rating))

val Fragment.helpRankBtn
    get() = TextView::class.java.cast(view?.findViewById<View>(R.id.helpRankBtn))

/**
 * rank is read as a RatingBar, while rating above is a TextView, so its value is set with
 * setRating, not setText.
 */
val Fragment.rank
    get() = RatingBar::class.java.cast(view?.findViewById<View>(R.id.rank))

val Fragment.rankTitle
    get() = TextView::class.java.cast(view?.findViewById<View>(R.id.rankTitle))

val Fragment.role
    get() = TextView::class.java.cast(view?.findViewById<View>(R.id.role))

val Fragment.openChatBtn
    get() = Button::class.java.cast(view?.findViewById<View>(R.id.openChatBtn))

/**
 * bookmarksBtn, secretsBtn, commentsBtn and emotionsBtn are LinearLayout containers, not Buttons,
 * so only View and ViewGroup calls such as click listeners apply to them.
 */
val Fragment.bookmarksBtn
    get() = LinearLayout::class.java.cast(view?.findViewById<View>(R.id.bookmarksBtn))

val Fragment.secretsBtn
    get() = LinearLayout::class.java.cast(view?.findViewById<View>(R.id.secretsBtn))

val Fragment.commentsBtn
    get() = LinearLayout::class.java.cast(view?.findViewById<View>(R.id.commentsBtn))

val Fragment.emotionsBtn
    get() = LinearLayout::class.java.cast(view?.findViewById<View>(R.id.emotionsBtn))

val Fragment.undersideBtn
    get() = Button::class.java.cast(view?.findViewById<View>(R.id.undersideBtn))

val Fragment.undersideDayLimit
    get() = TextView::class.java.cast(view?.findViewById<View>(R.id.undersideDayLimit))

/**
 * Typed as LinearLayout, so changing its visibility hides or shows all of its children at once.
 */
val Fragment.group_underside_profile
    get() = LinearLayout::class.java.cast(view?.findViewById<View>(R.id.group_underside_profile))

val Fragment.username
    get() = TextView::class.java.cast(view?.findViewById<View>(R.id.username))

val Fragment.city
    get() = TextView::class.java.cast(view?.findViewById<View>(R.id.city))

val Fragment.bio
    get() = TextView::class.java.cast(view?.findViewById<View>(R.id.bio))

val Fragment.secretsCount
    get() = TextView::class.java.cast(view?.findViewById<View>(R.id.secretsCount))

/**
 * Cast to plain View, so any view type under this id passes and only a missing view gives null.
 */
val Fragment.middleDivider
    get() = View::class.java.cast(view?.findViewById<View>(R.id.middleDivider))

val Fragment.emotionsTitle
    get() = TextView::class.java.cast(view?.findViewById<View>(R.id.emotionsTitle))

val Fragment.emotionsCount
    get() = TextView::class.java.cast(view?.findViewById<View>(R.id.emotionsCount))

val Fragment.commentsTitle
    get() = TextView::class.java.cast(view?.findViewById<View>(R.id.commentsTitle))

val Fragment.commentsCount
    get() = TextView::class.java.cast(view?.findViewById<View>(R.id.commentsCount))

val Fragment.bookmarksTitle
    get() = TextView::class.java.cast(view?.findViewById<View>(R.id.bookmarksTitle))

val Fragment.bookmarksCount
    get() = TextView::class.java.cast(view?.findViewById<View>(R.id.bookmarksCount))

val Fragment.secretsTitle
    get() = TextView::class.java.cast(view?.findViewById<View>(R.id.secretsTitle))

/**
 * The four icons are ImageViews, so they can be retinted or swapped independently of the title and
 * count TextViews.
 */
val Fragment.bookmarksIcon
    get() = ImageView::class.java.cast(view?.findViewById<View>(R.id.bookmarksIcon))

val Fragment.emotionsIcon
    get() = ImageView::class.java.cast(view?.findViewById<View>(R.id.emotionsIcon))

val Fragment.secretsIcon
    get() = ImageView::class.java.cast(view?.findViewById<View>(R.id.secretsIcon))

val Fragment.commentsIcon
    get() = ImageView::class.java.cast(view?.findViewById<View>(R.id.commentsIcon))

/**
 * Read as ScrollView, so a layout using androidx NestedScrollView under this id would fail the
 * cast, since that class does not extend ScrollView.
 */
val Fragment.scrollview_profile
    get() = ScrollView::class.java.cast(view?.findViewById<View>(R.id.scrollview_profile))
