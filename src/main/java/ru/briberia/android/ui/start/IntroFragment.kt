/*
 * Runs the onboarding slides shown before authentication: a main pager shows an image and
 * description per page, and on non-tablet layouts a second pager shows the titles, driven entirely
 * by the main pager's scroll. One page-change listener on the main pager feeds the dot strip,
 * moves and fades the titles, and relabels the button. The button steps to the next page or, on
 * the last one, stores first-launch preferences, sends analytics events and navigates to auth. On
 * tablets the title pager is hidden and each main page shows its own title.
 */
package ru.briberia.android.ui.start

import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.navigation.Navigation
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import kotlin.math.max

import ru.briberia.android.BribeRiaApp
import ru.briberia.android.R
import ru.briberia.android.managers.PrefsManager
import ru.briberia.android.ui.base.BaseFragment
import ru.briberia.android.utils.Log
import ru.briberia.android.utils.TimeUtil
import ru.briberia.android.utils.ViewUtil
import ru.briberia.android.utils.extensions.setThemedSystemBarIconsColor

/**
 * Фрагмент превью-слайдов нового пользователя.
 * На устройствах с большим разрешением анимации заголовков не будет.
 */
class IntroFragment : BaseFragment() {

    companion object {
        const val TAG = "IntroFragment"
        const val TITLE_MIN_OPACITY = 0.25f
        const val TITLE_MAX_OPACITY = 1f
    }

    /**
     * Список заголовков.
     */
    private val titles = arrayOf(
        R.string.intro_title_1,
        R.string.intro_title_2,
        R.string.intro_title_3,
        R.string.intro_title_4
    )

    /**
     * Список изображений.
     */
    private val images = arrayOf(
        R.drawable.intro_img_1,
        R.drawable.intro_img_2,
        R.drawable.intro_img_3,
        R.drawable.intro_img_4
    )

    /**
     * Список описаний.
     */
    private val descriptions = arrayOf(
        R.string.intro_description_1,
        R.string.intro_description_2,
        R.string.intro_description_3,
        R.string.intro_description_4
    )

    private lateinit var pager: ViewPager

    private lateinit var titlesPager: ViewPager

    private lateinit var bottomPages: BottomPagesView

    private lateinit var buttonNext: Button

    /**
     * Read from the isTablet boolean resource in onViewCreated; it picks the layout branch and
     * decides whether titles appear inside the main pages.
     */
    private var isTablet: Boolean = false

    /**
     * Ширина заголовка в пикселях.
     */
    private var titleWidth = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        163f,
        BribeRiaApp.app().resources.displayMetrics
    )

    private val titleTextSize = 43f

    override val adjustStatusBarColor = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_intro, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setThemedSystemBarIconsColor()

        isTablet = resources.getBoolean(R.bool.isTablet)

        pager = findViewById(R.id.view_pager) as ViewPager
        pager.offscreenPageLimit = titles.size
        pager.adapter = IntroPagerAdapter()

        titlesPager = findViewById(R.id.titles_view_pager) as ViewPager
        bottomPages = findViewById(R.id.bottomPages) as BottomPagesView
        buttonNext = findViewById(R.id.button_next) as Button
        buttonNext.setOnClickListener {
            // The last page finishes the intro; any other page advances with smooth scrolling.
            if (pager.currentItem == titles.size - 1) {
                PrefsManager.save("is_first_launch", false)

                // first_launch_time is written only while the stored value reads 0, so a time that
                // is already stored is kept.
                if (PrefsManager.getInt("first_launch_time") == 0) {
                    PrefsManager.save("first_launch_time", TimeUtil.getUnixNow())
                }

                BribeRiaApp.sendEvent("tutorial", "eula", "ok")
                PrefsManager.save("is_first_launch_after_2.1", false)
                BribeRiaApp.sendEvent("tutorial", "passed")
                // Navigation happens only while mainActivity is non-null; otherwise the
                // preferences are saved but the screen stays.
                mainActivity?.let {
                    Navigation.findNavController(it, R.id.nav_host)
                        .navigate(R.id.action_intro_to_auth)
                }
            } else {
                pager.setCurrentItem(pager.currentItem + 1, true)
            }
        }

        // Scaling by fontScale keeps the title slot in step with enlarged system fonts, since
        // titles are sized in sp.
        titleWidth = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            163f,
            BribeRiaApp.app().resources.displayMetrics
        ) * resources.configuration.fontScale
        val widthPx = resources.displayMetrics.widthPixels
        Log.d(TAG, "Screen Width px: $widthPx")
        Log.d(TAG, "Screen Width px: ${resources.displayMetrics.heightPixels}")

        // Example: widthPx 1080 and titleWidth 489 give pad round(295.5) = 296, so each title page
        // is 1080 - 592 = 488 px wide and centred; margin is round((1080 - 978) / 2) = 51.
        val pad = Math.round((widthPx - titleWidth) / 2)
        Log.d(TAG, "Titles pager padding: $pad")
        val margin = Math.round((widthPx - titleWidth * 2) / 2)
        Log.d(TAG, "Titles pager margin: $margin")

        val onPageChangeListener = object : ViewPager.OnPageChangeListener {
            // The main pager moves widthPx per page while the titles pager moves its page width
            // plus margin, about titleWidth + margin; dividing by this ratio keeps one title step
            // per slide, 1080 / 540 = 2.0 in the example above.
            private val extensionRatio = widthPx.toFloat() / (titleWidth + margin)

            init {
                Log.d(TAG, "Extension ratio: $extensionRatio")
            }

            override fun onPageScrollStateChanged(state: Int) {
                Log.d(TAG, "onPageScrollStateChanged. State: ${
                    when(state) {
                        ViewPager.SCROLL_STATE_DRAGGING -> "SCROLL_STATE_DRAGGING"
                        ViewPager.SCROLL_STATE_IDLE -> "SCROLL_STATE_IDLE"
                        ViewPager.SCROLL_STATE_SETTLING -> "SCROLL_STATE_SETTLING"
                        else -> "NULL"
                    }
                }")
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

                Log.d(TAG, "onPageScrolled. Position: $position; PositionOffset: $positionOffset; PositionOffsetPixels: $positionOffsetPixels;")
                bottomPages.setPageOffset(position, positionOffset)

                // Phones only: getChildAt(position) assumes the child at that index is the title
                // for that page, and the titles pager's offscreenPageLimit of titles.size keeps
                // every title attached as a child.
                if (!isTablet) {
                    // прокрутка заголовков повторяет прокрутку основного pager'а в уменьшенном масштабе
                    titlesPager.scrollTo(Math.round(pager.scrollX / extensionRatio), 0)

                    // alpha для текущего заголовка
                    titlesPager.getChildAt(position).alpha =
                        max(TITLE_MAX_OPACITY - positionOffset, TITLE_MIN_OPACITY)

                    // alpha для следующего
                    if ((position + 1) < titles.size) {
                        // Guarded because the last page has no next title; at position 1 and
                        // offset 0.3 the current title gets max(0.7, 0.25) = 0.7 and the next one
                        // max(0.3, 0.25) = 0.3, so neither drops below TITLE_MIN_OPACITY.
                        titlesPager.getChildAt(position + 1).alpha =
                            max(positionOffset, TITLE_MIN_OPACITY)
                    }
                }
            }

            override fun onPageSelected(position: Int) {
                Log.d(TAG, "onPageSelected. Position: $position")
                // onPageSelected fires for both button clicks and swipes, so the label follows the
                // page either way.
                buttonNext.setText(
                    if (position == titles.size - 1) R.string.intro_start else R.string.intro_next)
            }
        }

        // The same listener is attached in both branches; on tablets its isTablet check skips the
        // title work, leaving only the dot updates and the button text.
        if (isTablet) {
            ViewUtil.viewGone(titlesPager)
            pager.addOnPageChangeListener(onPageChangeListener)
        } else {
            titlesPager.setPadding(pad, 0, pad, 0)
            titlesPager.pageMargin = margin
            titlesPager.offscreenPageLimit = titles.size
            titlesPager.adapter = TitlesAdapter()

            pager.addOnPageChangeListener(onPageChangeListener)
        }
    }

    /**
     * Shared by both pagers: each page object is the View itself, so isViewFromObject compares
     * identity and destroyItem removes that view from the container.
     */
    private open inner class BaseIntroPagerAdapter : PagerAdapter() {
        override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
            container.removeView(item as View)
        }

        override fun isViewFromObject(view: View, obj: Any) = view == obj
        override fun getCount() = titles.size
    }

    /**
     * Адаптер главного [ViewPager].
     * Вставляет layout слайда.
     */
    private inner class IntroPagerAdapter : BaseIntroPagerAdapter() {
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val item = LayoutInflater.from(container.context).inflate(R.layout.item_intro, container, false)
            item.tag = position

            val image = item.findViewById<AppCompatImageView>(R.id.image)
            val description = item.findViewById<AppCompatTextView>(R.id.description)
            // On tablets the titles pager is gone, so each slide shows its own title; on phones
            // that view keeps whatever the layout sets.
            if (isTablet) item.findViewById<AppCompatTextView>(R.id.title).setText(titles[position])

            image.setImageResource(images[position])
            description.setText(descriptions[position])

            container.addView(item)
            return item
        }
    }

    /**
     * Адаптер [titlesPager].
     * Создаёт текстовую view программно.
     */
    private inner class TitlesAdapter : BaseIntroPagerAdapter() {
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val title = AppCompatTextView(container.context)
            title.setText(titles[position])
            title.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)

            title.setTextColor(ContextCompat.getColor(title.context,
                R.color.regular
            ))
            title.setTypeface(ResourcesCompat.getFont(title.context, R.font.roboto_regular), Typeface.BOLD)
            title.maxLines = 1
            title.gravity = Gravity.CENTER
            // The first title starts at full opacity and the rest at the minimum, matching what
            // the scroll listener would set at offset 0 before any scroll happens.
            title.alpha = if (position == 0) TITLE_MAX_OPACITY else TITLE_MIN_OPACITY
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleTextSize)
            // Negative spacing of 12 sp pulls the lines of the large text closer together.
            title.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, -12f, title.context.resources.displayMetrics), 1f)

            container.addView(title)
            return title
        }
    }
}
