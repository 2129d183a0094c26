/*
 * Displays a fan club's full bio, made up of the name, native name, cover image and HTML
 * description, taken from a Parcelable intent extra. Before content is bound, setupPage hides
 * three view groups, lets the description grow without a line limit and registers a global-layout
 * listener. After the first layout, that listener moves the name down by half the avatar's
 * measured height and then removes itself. Closing the screen plays a slide-down exit animation.
 */
package com.ml.soompi.ui.fanclub

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.core.view.updateMarginsRelative
import com.ml.soompi.R
import com.ml.soompi.glide.GlideApp
import com.ml.soompi.glide.ImageType
import com.ml.soompi.model.FanClubFullBio
import com.ml.soompi.ui.base.BaseActivity
import kotlinx.android.synthetic.main.activity_fanclub_bio.*
import timber.log.Timber

/**
 * The activity is its own layout listener so it can unregister itself by reference.
 */
class FanClubBioActivity : BaseActivity(), ViewTreeObserver.OnGlobalLayoutListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fanclub_bio)

        setupPage()

        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_title_bar_xicon)
        }

        // The !! throws when the activity is launched without going through getIntent.
        val fanClubBio = intent.getParcelableExtra<FanClubFullBio>(EXTRA_FANCLUB_BIO)!!

        tvName.text = fanClubBio.name
        tvNativeName.text = fanClubBio.knownAs
        // The same gradient shows while the image loads and when it fails.
        GlideApp.with(this)
            .load(ImageType.Full(fanClubBio.coverImage))
            .placeholder(R.drawable.gradient_purple_brown)
            .error(R.drawable.gradient_purple_brown)
            .into(ivBanner)

        // Renders the HTML markup as styled text.
        etDescription.text = Html.fromHtml(fanClubBio.descriptionHTML)
    }

    private fun setupPage() {
        etDescription.maxLines = Integer.MAX_VALUE
        // getDimension already returns pixels, so the size is applied in raw px units.
        etDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.fanclub_bio_size));
        bioPageGroup.visibility = View.GONE
        crownGroup.visibility = View.GONE
        infoGroup.visibility = View.GONE

        // This fires after a layout pass, when measured sizes such as the avatar height are known.
        tvName.viewTreeObserver.addOnGlobalLayoutListener(this);
    }

    override fun onGlobalLayout() {
        val itemParams = tvName.layoutParams as ViewGroup.MarginLayoutParams
        // For example, a 120px avatar gives a 60px top margin for the name.
        val avatarHalfHeight = imageView2.measuredHeight / 2

        val startMargin = itemParams.marginStart
        val endMargin = itemParams.marginEnd
        val bottomMargin = itemParams.bottomMargin
        // Only the top margin changes; start, end and bottom keep their current values.
        itemParams.updateMarginsRelative(startMargin, avatarHalfHeight, endMargin, bottomMargin)
        tvName.layoutParams = itemParams
        Timber.d("onGlobalLayout : ")
        // Removing the listener after the first call applies the margin once, because setting
        // layoutParams triggers another layout that would run this again.
        tvName.viewTreeObserver.removeOnGlobalLayoutListener(this);

    }

    /**
     * The exit animation plays on every path that closes the screen through finish.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.stay, R.anim.slide_out_bottom)
    }

    companion object {

        private const val EXTRA_FANCLUB_BIO = "extra_fan_club_bio"

        fun getIntent(context: Context, fanClubFullBio: FanClubFullBio): Intent {
            return Intent(context, FanClubBioActivity::class.java).apply {
                putExtra(EXTRA_FANCLUB_BIO, fanClubFullBio)
            }
        }

    }

}
