/*
 * Reviews one phonics card passed as a parcelable extra, showing either a sound card's symbol in
 * brackets or a letter card with a silent-letter title, and lists its details through
 * PhonicsReviewCardAdapter. The bookmark icon's tag holds the card's current bookmark state:
 * updateBookmarkImage writes it and the bookmark click reads it to ask BookmarkServicesCache for
 * the opposite state, refreshing the icon when the request succeeds. A result of RESULT_OK for
 * request 101 re-shows the coachmark.
 */
package com.garbetia.app.ui.bookmarks

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.garbetia.app.R
import com.garbetia.app.core.cache.models.PhonicsCard
import com.garbetia.app.core.cache.models.SoundCard
import com.garbetia.app.core.services.BookmarkServicesCache
import com.garbetia.app.ui.coachmark.TYBaseActivity
import com.garbetia.app.ui.lesson.phonics.PhonicsReviewCardAdapter
import com.garbetia.app.utility.ProgressBarDialog
import com.garbetia.app.utility.Utils

import kotlinx.android.synthetic.main.activity_bookmark_phonic_review.*

class BookmarkPhonicReviewActivity : TYBaseActivity() {

    // Set in onCreate before updateUI runs; reading it earlier throws.
    lateinit var phonicCard :PhonicsCard
    // Kept in a field so the bookmark completion handler can dismiss the dialog the click opened.
    var progressBarDialog :ProgressBarDialog? = null
    var bookmarkServices = BookmarkServicesCache()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.protectContent(window)
        setContentView(R.layout.activity_bookmark_phonic_review)
        // The cast throws if the PHONICS_CARD extra is missing or holds another type.
        phonicCard = intent.extras!!.getParcelable<Parcelable>(PHONICS_CARD) as PhonicsCard
        updateUI()
        setOnClickListeners()
    }

    private fun updateUI() {
        if (phonicCard.isSoundCard) {
            openSoundCard()

        } else {
            openLetterCard()
        }
        recyclerViewPhonics.layoutManager = LinearLayoutManager(this)
        recyclerViewPhonics.adapter = PhonicsReviewCardAdapter(phonicCard,this)
        // This sets imgBookmark's tag before setOnClickListeners runs; the click handler casts
        // that tag to Boolean and would fail on a null tag.
        updateBookmarkImage(phonicCard)
    }

    private fun setOnClickListeners() {

        img_close.setOnClickListener {
            finish()
        }


        imgAudio.setPhonicsCard(phonicCard)

        imgInformation.setOnClickListener {
            supportFragmentManager?.findFragmentByTag("dialog")
        }
        imgBookmark.setOnClickListener {
            this.progressBarDialog = Utils.showProgressBar(this)
            // The request asks for the opposite state: a tag of true submits false, removing the
            // bookmark.
            val bookmarked = imgBookmark.tag as Boolean
            // A non-null message is shown whatever the success flag; the icon is refreshed only on
            // success with no message, and it is read again from the card, not from the tag.
            bookmarkServices.submitPhonemeBookmark(phonicCard, null, bookmarked.not(), completionHandler = {
                success, message ->
                this.progressBarDialog?.dismiss()
                if (message != null) {
                    Utils.showAlertDialog(this,message)
                } else {
                    if (success) {
                        updateBookmarkImage(phonicCard)
                    } else {
                        Utils.showAlertDialog(this, "Please try again after sometime")
                    }
                }
            })
        }
    }


    private fun openSoundCard() {
        val soundCard: SoundCard? = phonicCard.soundCard
        title_silent_card.visibility = View.GONE
        txt_letter_card.visibility = View.GONE
        img_sound_card.visibility = View.VISIBLE
        txt_sound_card.visibility = View.VISIBLE
        // The symbol is wrapped in brackets, so a symbol "a" shows as "[a]".
        txt_sound_card.text = "[" + soundCard?.symbol + "]"
    }

    // Throws if the card's matching part (soundCard or letterCard) is null, because of the !!
    // reads.
    internal fun updateBookmarkImage(phonicCard: PhonicsCard) {
        val isBookmarked = if(phonicCard.isSoundCard) {
            phonicCard.soundCard!!.bookmarked()
        } else {
            phonicCard.letterCard!!.bookmarked()
        }
        imgBookmark.tag = isBookmarked
        if (isBookmarked) {
            imgBookmark.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.selected_bookmark))
        } else {
            imgBookmark.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.bookmark))
        }
    }

    private fun openLetterCard() {
        txt_letter_card.visibility = View.VISIBLE
        img_sound_card.visibility = View.GONE
        txt_sound_card.visibility = View.GONE
        txt_letter_card.text = phonicCard.letterCard?.symbol
        // Shows the silent-letter title only for silent letters and hides it otherwise, so the
        // view never keeps a stale state.
        if (phonicCard.letterCard!!.isSilentLetter) {
            title_silent_card.visibility = View.VISIBLE
        } else {
            title_silent_card.visibility = View.GONE
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The coachmark is force re-shown, and only for request 101 with
        // RESULT_OK.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            super.showCoachmark(forceShowCoachmark = true)
        }
    }

    companion object {
        /**
         * Extra key under which callers pass the PhonicsCard read in onCreate.
         */
        const val PHONICS_CARD = "PHONICS_CARD"
    }
}
