package com.selraro.vikilitics.ktgen.enum_

/**
 * The page of a screen view ("sv") event; [value] is the string sent, the constant's name in lower case.
 */
enum class SvWhatEnum {
  ARTICLE_PAGE,
  AWARDS_TAB_PAGE,
  BOOKMARKED_LIST_PAGE,
  CATEGORY_PAGE,
  DISCOVER_TAB_PAGE,
  FAN_CLUB_LIST_PAGE,
  FAN_CLUB_PAGE,
  FAN_CLUB_TAB_PAGE,
  FOLLOWING_FAN_CLUB_LIST_PAGE,
  HOME_TAB_PAGE,
  ME_TAB_PAGE,
  PROFILE_EDIT_PAGE,
  REACTION_LIST_PAGE,
  SEARCH_PAGE,
  SIGN_UP_LOGIN_PAGE,
  TAG_PAGE;

  /**
   * lowercase ignores the device locale. Renaming a constant changes the string sent, for example
   * HOME_TAB_PAGE sends home_tab_page.
   */
  val value: String get() = name.lowercase()
}
