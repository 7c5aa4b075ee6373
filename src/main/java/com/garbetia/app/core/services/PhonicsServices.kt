/*
 * Loads phonics review cards and story data, cache first. Each lookup except the stories list
 * reads its DAO on the caller's thread and hands a cached hit straight to the callback. On a miss
 * it requests the API on the io scheduler. Results come back on the main thread, where they are
 * written to the database before the callback gets them, so the next call for the same id is
 * served from the cache. Failures reach the callback as (null, error.message).
 */
package com.garbetia.app.core.services

import com.garbetia.app.core.TYLanguageSettings
import com.garbetia.app.core.api.GarbeTiaAPI
import com.garbetia.app.core.cache.database.GarbeTiaDatabase
import com.garbetia.app.core.cache.models.PhonicsCard
import com.garbetia.app.core.cache.models.PhonicsReview
import com.garbetia.app.core.cache.models.PhonicsReviewPackage
import com.garbetia.app.core.cache.models.Stories
import com.garbetia.app.core.cache.models.StoriesListResponse
import com.garbetia.app.core.cache.models.StoriesPackage
import com.garbetia.app.core.cache.models.StoryDetailResponse

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class PhonicsServices {

	fun fetchPhonicsReviews(phonicsReviewId: String, completionHandler: (phonicsReview: ArrayList<PhonicsCard>?, error: String?) -> Unit) {
		// The cached package is keyed by the review id alone; the current language only goes into
		// the API request.
		val prp = GarbeTiaDatabase.instance.phonicsReviewDao().get(phonicsReviewId).firstOrNull()

		if (prp != null) {
			completionHandler(phonicsReviewToCards(prp.review), null)
			return
		}

		GarbeTiaAPI.create().getPhonicsReview(phonicsReviewId, TYLanguageSettings.sharedInstance.getCurrentLanguage().id)
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe({ response ->
				val prp = PhonicsReviewPackage(phonicsReviewId, response)
				// The raw response is cached rather than the cards, so later cache hits rebuild
				// the cards through phonicsReviewToCards.
				GarbeTiaDatabase.instance.phonicsReviewDao().addPhonicsReviewPackage(prp)
				completionHandler(phonicsReviewToCards(response), null)
			}, { error ->
				completionHandler(null, error.message)
			})
	}

	/**
	 * Flattens a review into one list, sound cards first and then letter cards, each card holding
	 * one kind and null for the other. A review with 2 sound and 3 letter cards gives 5 cards, the
	 * first 2 being sound cards.
	 */
	private fun phonicsReviewToCards(phonicsReview: PhonicsReview): ArrayList<PhonicsCard> {
		val soundCards = phonicsReview.soundCards
		val letterCards = phonicsReview.letterCards

		val arrList = arrayListOf<PhonicsCard>()

		for (card in soundCards) {
			arrList.add(PhonicsCard(card.id, card, null))
		}

		for (card in letterCards) {
			arrList.add(PhonicsCard(card.id, null, card))
		}

		return arrList
	}

	/**
	 * Always goes to the network; this list is neither read from nor written to the cache.
	 */
	fun fetchStoriesList(course: String, language: String, completionHandler: (storiesList: List<StoriesListResponse>?, error: String?) -> Unit) {
		GarbeTiaAPI.create().fetchStoriesList(course, language)
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe({ response ->
				completionHandler(response, null)
			}, { error ->
				completionHandler(null, error.message)
			})
	}

	fun fetchStoriesListByLesson(storiesByLesson: String, completionHandler: (stories: Stories?, error: String?) -> Unit) {
		val sp = GarbeTiaDatabase.instance.storiesByLessonDao().get(storiesByLesson).firstOrNull()

		if (sp != null) {
			completionHandler(sp.stories, null)
			return
		}

		GarbeTiaAPI.create().fetchStoriesListByLesson(storiesByLesson, TYLanguageSettings.sharedInstance.getCurrentLanguage().id)
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe({ response ->
				val sp = StoriesPackage(storiesByLesson, response)
				// Stored under the key passed in, which is what the lookup at the top of this
				// method reads on the next call.
				GarbeTiaDatabase.instance.storiesByLessonDao().addStoriesPackage(sp)
				completionHandler(response, null)
			}, { error ->
				completionHandler(null, error.message)
			})
	}

	fun fetchStoryDetails(storyId: String, completionHandler: (storyDetails: StoryDetailResponse?, error: String?) -> Unit) {
		// Only the first row of this lookup is ever handed to the callback.
		val response = GarbeTiaDatabase.instance.storyDetailsDao().get(storyId)

		if (response.firstOrNull() != null) {
			completionHandler(response.first(), null)
			return
		}

		GarbeTiaAPI.create().fetchStoryDetails(storyId, TYLanguageSettings.sharedInstance.getCurrentLanguage().id)
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe({ response ->
				GarbeTiaDatabase.instance.storyDetailsDao().addStoryDetailResponse(response)
				completionHandler(response, null)
			}, { error ->
				completionHandler(null, error.message)
			})
	}
}
