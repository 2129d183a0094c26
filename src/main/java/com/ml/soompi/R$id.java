package com.ml.soompi;

/**
 * Each constant is a view ID resolved through findViewById or view binding. Being static final
 * int, the values are copied into the calling classes at compile time, so changing a value here
 * without recompiling those callers leaves them pointing at the old ID.
 */
public final class R$id {
    /**
     * Android resource IDs are laid out as 0xPPTTEEEE: package, type, entry. Here 2131361859 is
     * 0x7F0A0043, so package 0x7F (the app's own resources), type 0x0A (id) and entry 0x43. Every
     * value in this class shares the 0x7F0A prefix.
     */
    public static final int allInfoGroup = 2131361859;
    /**
     * IDs ascend in the same order as the names, but the sequence is not contiguous. Entry numbers
     * skipped here belong to IDs that this class does not list, so no value can be derived by
     * adding an offset to a neighbour.
     */
    public static final int appBar = 2131361861;
    public static final int appBarLayout = 2131361862;
    public static final int bioPageGroup = 2131361873;
    public static final int bookmarkClickArea = 2131361875;
    public static final int bottomNav = 2131361878;
    public static final int btnFB = 2131361885;
    public static final int btnFollow = 2131361886;
    public static final int btnFollowToolbar = 2131361887;
    public static final int btnGoogle = 2131361888;
    public static final int btnLogin = 2131361889;
    public static final int btnShare = 2131361890;
    public static final int btnShareToolbar = 2131361891;
    public static final int cardForShadowAfterBlurBg = 2131361897;
    public static final int cbTermsAndConditions = 2131361900;
    public static final int clickArea = 2131361910;
    public static final int coachmarkContainer = 2131361913;
    public static final int commentFragmentContainer = 2131361926;
    public static final int commentList = 2131361928;
    public static final int commentListItemHeaderLabel = 2131361929;
    public static final int commentListItemHeaderSeeAllLabel = 2131361930;
    public static final int commentMainReplyListItemBody = 2131361931;
    public static final int commentMainReplyListItemRepliedToLabel = 2131361932;
    public static final int commentMainReplyListItemRepliesLabel = 2131361933;
    public static final int commentMainReplyListItemTimestamp = 2131361934;
    public static final int commentMainReplyListItemUpvoteImage = 2131361935;
    public static final int commentMainReplyListItemUpvotesLabel = 2131361936;
    public static final int commentMainReplyListItemUserProfileImage = 2131361937;
    public static final int commentMainReplyListItemUsernameLabel = 2131361938;
    public static final int commentSubReplyListItemBody = 2131361939;
    public static final int commentSubReplyListItemMask = 2131361940;
    public static final int commentSubReplyListItemUserProfileImage = 2131361941;
    public static final int commentSubReplyListItemUsernameLabel = 2131361942;
    /**
     * A generic name like this one is a single resource ID shared by every layout that declares
     * it. Two views with this ID in one hierarchy make findViewById return only the first match.
     */
    public static final int container = 2131361944;
    public static final int contentHolder = 2131361947;
    public static final int crownGroup = 2131361959;
    public static final int ctl = 2131361960;
    public static final int dropDownFilter = 2131361976;
    public static final int emptyStub = 2131361978;
    public static final int errorStub = 2131361984;
    public static final int etDescription = 2131361986;
    public static final int etSearch = 2131361987;
    public static final int etUsername = 2131361988;
    public static final int fullScreenContainer = 2131362001;
    public static final int idolSearch = 2131362014;
    public static final int imageView2 = 2131362018;
    public static final int infoGroup = 2131362020;
    public static final int innerDim = 2131362022;
    public static final int ivBanner = 2131362026;
    public static final int ivCategory = 2131362028;
    public static final int ivClose = 2131362029;
    public static final int ivCover = 2131362030;
    public static final int ivDelete = 2131362033;
    public static final int ivDismissCoachmark = 2131362034;
    public static final int ivEdit = 2131362035;
    public static final int ivFanCLub = 2131362036;
    public static final int ivFeature = 2131362037;
    public static final int ivGradient = 2131362039;
    public static final int ivHeart = 2131362040;
    public static final int ivIcon = 2131362041;
    public static final int ivMessage = 2131362042;
    public static final int ivProfile = 2131362044;
    public static final int ivThumbnail = 2131362046;
    public static final int ivUploadCoverPhoto = 2131362047;
    public static final int ivUploadProfilePhoto = 2131362048;
    public static final int ivVideoFeature = 2131362049;
    public static final int lav = 2131362053;
    public static final int lavCoachmark = 2131362054;
    public static final int lavLike = 2131362055;
    public static final int loadingBar = 2131362065;
    public static final int loggedInProfileGroup = 2131362066;
    public static final int myidolGroup = 2131362078;
    public static final int nsv = 2131362087;
    public static final int nsw = 2131362088;
    public static final int outerDim = 2131362093;
    public static final int piwBottom = 2131362104;
    public static final int piwScrolling = 2131362105;
    public static final int postInteractionWidget = 2131362106;
    public static final int profileContent = 2131362107;
    public static final int profileInfoCard = 2131362109;
    public static final int progressGroup = 2131362111;
    public static final int reactedClickArea = 2131362116;
    public static final int replyButton = 2131362118;
    public static final int replyContainer = 2131362119;
    public static final int replyContainerArticle = 2131362120;
    public static final int replyContainerArticleProfileImage = 2131362121;
    public static final int replyField = 2131362122;
    /**
     * As with container, any layout that tags a view with this ID shares this one value.
     */
    public static final int root = 2131362128;
    public static final int rootConstraint = 2131362129;
    public static final int rootProfile = 2131362130;
    public static final int rv = 2131362132;
    public static final int rvAssociations = 2131362133;
    public static final int rvCategories = 2131362134;
    public static final int rvFanClubs = 2131362135;
    public static final int rvFollowingIdols = 2131362136;
    public static final int rvIdols = 2131362137;
    public static final int rvMyIdol = 2131362138;
    public static final int rvSearchResults = 2131362139;
    public static final int shimmerImageContainer = 2131362163;
    public static final int shimmerWebviewLoading = 2131362164;
    public static final int srl = 2131362185;
    public static final int textView3 = 2131362213;
    public static final int textView5 = 2131362214;
    public static final int toolbar = 2131362223;
    public static final int tvAuthor = 2131362232;
    public static final int tvBookmarkedCount = 2131362236;
    public static final int tvCateogry = 2131362237;
    public static final int tvChangeLanguage = 2131362238;
    public static final int tvComments = 2131362239;
    public static final int tvCoverText = 2131362240;
    public static final int tvFollowCount = 2131362242;
    public static final int tvHeader = 2131362243;
    public static final int tvLikeCount = 2131362244;
    public static final int tvLogout = 2131362245;
    public static final int tvMessage = 2131362247;
    public static final int tvMore = 2131362248;
    public static final int tvName = 2131362249;
    public static final int tvNativeName = 2131362250;
    public static final int tvOtherTag1 = 2131362251;
    public static final int tvOtherTag2 = 2131362252;
    public static final int tvOtherTag3 = 2131362253;
    public static final int tvPrivacyPolicy = 2131362254;
    public static final int tvProfileDescription = 2131362255;
    public static final int tvProfileName = 2131362256;
    public static final int tvReactedCount = 2131362258;
    public static final int tvRecentSearch = 2131362259;
    public static final int tvRetry = 2131362260;
    public static final int tvSearch = 2131362261;
    public static final int tvShare = 2131362263;
    public static final int tvSubTitle = 2131362264;
    public static final int tvTag = 2131362265;
    public static final int tvTermsOfUse = 2131362266;
    public static final int tvTime = 2131362267;
    public static final int tvTitle = 2131362268;
    public static final int tvUsernameLength = 2131362269;
    /**
     * Both web view IDs must stay distinct values so that lookups in the same hierarchy return the
     * intended view.
     */
    public static final int videoWebView = 2131362277;
    public static final int viewPager = 2131362280;
    public static final int webView = 2131362283;
}
