/*
 * Builds click, sv, registration and error events and hands each to eventSender. Each public
 * method only posts work to the primary AnalyticsExecutor thread, so it returns at once and builds
 * run one at a time in submission order. There, the private twin asks the provider for the base
 * group, merges its bundle with the event's non-null fields, and sends the result under a fixed
 * event name.
 */
package com.selraro.vikilitics.ktgen

import android.os.Bundle
import com.selraro.vikilitics.concurrent.AnalyticsExecutor
import com.selraro.vikilitics.eventsender.EventSender
import com.selraro.vikilitics.ktgen.enum_.ClickWhatEnum
import com.selraro.vikilitics.ktgen.enum_.SvWhatEnum
import com.selraro.vikilitics.ktgen.group.Group

/**
 * Builds analytics events on top of the base [Group] supplied by [Provider]
 * and hands them to [eventSender].
 */
class Analytics(
  val eventSender: EventSender,
  private val provider: Provider
) {

  /**
   *   click
   */
  private fun _sendClickEvent(resourceId: String?, page: SvWhatEnum?, what: ClickWhatEnum,
    keywords: String?, campaignId: String?) {
    // Starts empty, so once the callback adds the base group's bundle the list holds exactly one
    // entry.
    val mutableList = mutableListOf<Bundle>()
    // The callback runs on whatever thread the provider calls it from, which need not be the
    // executor thread if the provider answers later.
    provider.getBaseGroup(mutableList) { group, availableBundles ->
      availableBundles.add(group.bundle)

      // If the provider hands back a list that already had entries, the size exceeds 1 and no
      // click event is sent.
      if (availableBundles.size == 1) {
        // Send only when the base group is the single collected bundle.
        val combinedBundle = Bundle()
        // Base-group keys go in first, so the fields put below overwrite same-named base keys; for
        // example, a base "page" is replaced when page is non-null and kept when page is null.
        for (bundle in availableBundles) {
          combinedBundle.putAll(bundle)
        }
        if (resourceId != null) {
          combinedBundle.putString("resource_id", resourceId)
        }
        if (page != null) {
          combinedBundle.putString("page", page.value)
        }
        // what is required, so every click event carries it.
        combinedBundle.putString("what", what.value)
        if (keywords != null) {
          combinedBundle.putString("keywords", keywords)
        }
        if (campaignId != null) {
          combinedBundle.putString("campaign_id", campaignId)
        }
        eventSender.sendEvent("click", combinedBundle)
      }
    }
  }

  fun sendClickEvent(
    resourceId: String? = null,
    page: SvWhatEnum? = null,
    what: ClickWhatEnum,
    keywords: String? = null,
    campaignId: String? = null
  ) {
    // Arguments are captured in the lambda; the build and send happen later on the primary thread.
    AnalyticsExecutor.executeOnPrimary { _sendClickEvent(resourceId=resourceId, page=page, what=what, keywords=keywords, campaignId=campaignId)}
  }

  /**
   *   sv
   */
  private fun _sendSvEvent(what: SvWhatEnum, resourceId: String?, keywords: String?) {
    val mutableList = mutableListOf<Bundle>()
    provider.getBaseGroup(mutableList) { group, availableBundles ->
      availableBundles.add(group.bundle)

      if (availableBundles.size == 1) {
        // Send only when the base group is the single collected bundle.
        val combinedBundle = Bundle()
        for (bundle in availableBundles) {
          combinedBundle.putAll(bundle)
        }
        // Every sv event carries what, taken from the SvWhatEnum value.
        combinedBundle.putString("what", what.value)
        if (resourceId != null) {
          combinedBundle.putString("resource_id", resourceId)
        }
        if (keywords != null) {
          combinedBundle.putString("keywords", keywords)
        }
        eventSender.sendEvent("sv", combinedBundle)
      }
    }
  }

  fun sendSvEvent(what: SvWhatEnum, resourceId: String? = null, keywords: String? = null) {
    // Shares the primary thread with the other events, so an sv posted after a click is built
    // after it.
    AnalyticsExecutor.executeOnPrimary { _sendSvEvent(what=what, resourceId=resourceId, keywords=keywords) }
  }

  /**
   *   registration
   * @param registrationMethods Registration methods
   */
  private fun _sendRegistrationEvent(registrationMethods: String) {
    val mutableList = mutableListOf<Bundle>()
    provider.getBaseGroup(mutableList) { group, availableBundles ->
      availableBundles.add(group.bundle)

      if (availableBundles.size == 1) {
        // Send only when the base group is the single collected bundle.
        val combinedBundle = Bundle()
        for (bundle in availableBundles) {
          combinedBundle.putAll(bundle)
        }
        // registrationMethods is non-null, so this key is always present on registration events.
        combinedBundle.putString("registration_methods", registrationMethods)
        eventSender.sendEvent("registration", combinedBundle)
      }
    }
  }

  fun sendRegistrationEvent(registrationMethods: String) {
    AnalyticsExecutor.executeOnPrimary { _sendRegistrationEvent(registrationMethods=registrationMethods) }
  }

  /**
   *   error
   * @param what (optional) action the error relates to
   * @param cause message specifying the error.
   * @param errorCodeValue
   * @param errorMessageValue
   * @param page The page where error occurred
   */
  private fun _sendErrorEvent(what: ClickWhatEnum?, cause: String?,
    errorCodeValue: String?, errorMessageValue: String?, page: SvWhatEnum?) {
    val mutableList = mutableListOf<Bundle>()
    provider.getBaseGroup(mutableList) { group, availableBundles ->
      availableBundles.add(group.bundle)

      if (availableBundles.size == 1) {
        // Send only when the base group is the single collected bundle.
        val combinedBundle = Bundle()
        for (bundle in availableBundles) {
          combinedBundle.putAll(bundle)
        }
        // Every field is optional here, so an error event sent with no arguments carries only the
        // base group's keys.
        if (what != null) {
          combinedBundle.putString("what", what.value)
        }
        if (cause != null) {
          combinedBundle.putString("cause", cause)
        }
        if (errorCodeValue != null) {
          combinedBundle.putString("error_code_value", errorCodeValue)
        }
        if (errorMessageValue != null) {
          combinedBundle.putString("error_message_value", errorMessageValue)
        }
        if (page != null) {
          combinedBundle.putString("page", page.value)
        }
        eventSender.sendEvent("error", combinedBundle)
      }
    }
  }

  fun sendErrorEvent(
    what: ClickWhatEnum? = null,
    cause: String? = null,
    errorCodeValue: String? = null,
    errorMessageValue: String? = null,
    page: SvWhatEnum? = null
  ) {
    AnalyticsExecutor.executeOnPrimary { _sendErrorEvent(what = what, cause = cause, errorCodeValue = errorCodeValue, errorMessageValue = errorMessageValue, page = page) }
  }

  /**
   * If an implementation never invokes callback the event is dropped, and if it invokes it twice
   * with the same list only the first call sends, because the size becomes 2.
   */
  interface Provider {
    /**
     * Supplies the base [Group] to [callback] together with [availableBundles].
     */
    fun getBaseGroup(
      availableBundles: MutableList<Bundle>,
      callback: (group: Group, availableBundles: MutableList<Bundle>) -> Unit
    )
  }
}
