package com.prinovik.pro;

public final class R {

    public static final class anim {
        public static final int progressbar = 2130968576;
    }

    public static final class attr {
        public static final int max = 2130771973;
        public static final int roundColor = 2130771968;
        public static final int roundProgressColor = 2130771969;
        public static final int roundWidth = 2130771970;
        public static final int style = 2130771975;
        public static final int swipeActionLeft = 2130771984;
        public static final int swipeActionRight = 2130771985;
        public static final int swipeAnimationTime = 2130771977;
        public static final int swipeBackView = 2130771982;
        public static final int swipeCloseAllItemsWhenMoveList = 2130771980;
        public static final int swipeDrawableChecked = 2130771986;
        public static final int swipeDrawableUnchecked = 2130771987;
        public static final int swipeFrontView = 2130771981;
        public static final int swipeMode = 2130771983;
        public static final int swipeOffsetLeft = 2130771978;
        public static final int swipeOffsetRight = 2130771979;
        public static final int swipeOpenOnLongPress = 2130771976;
        public static final int textColor = 2130771971;
        public static final int textIsDisplayable = 2130771974;
        public static final int textSize = 2130771972;
    }

    public static final class color {
        public static final int background_app = 2131165184;
        public static final int background_list_back = 2131165185;
        public static final int background_list_front = 2131165186;
        public static final int background_new_tag = 2131165190;
        public static final int color_3g = 2131165192;
        public static final int color_dg = 2131165197;
        public static final int color_dwifi = 2131165195;
        public static final int color_mg = 2131165196;
        public static final int color_mwifi = 2131165194;
        public static final int color_wifi = 2131165193;
        public static final int line = 2131165189;
        public static final int text_description = 2131165188;
        public static final int text_new_tag = 2131165191;
        public static final int text_title = 2131165187;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131230720;
        public static final int activity_vertical_margin = 2131230721;
        public static final int font_size_description = 2131230729;
        public static final int font_size_new_tag = 2131230731;
        public static final int font_size_title = 2131230728;
        public static final int height_list = 2131230726;
        public static final int line_default = 2131230725;
        public static final int margin_default = 2131230724;
        public static final int margin_setting = 2131230730;
        public static final int padding_default = 2131230723;
        public static final int padding_new_tag = 2131230732;
        public static final int radius_default = 2131230722;
        public static final int size_list_image = 2131230727;
    }

    public static final class drawable {
        public static final int about = 2130837504;
        public static final int action_bar_icon_discard = 2130837505;
        public static final int action_bar_icon_settings = 2130837506;
        public static final int actionbar = 2130837507;
        public static final int appinfo = 2130837508;
        public static final int backg = 2130837509;
        public static final int backgroud = 2130837510;
        public static final int background_item = 2130837511;
        public static final int background_new_tag = 2130837512;
        public static final int bad_selector = 2130837513;
        public static final int badshape = 2130837514;
        public static final int button_shape = 2130837515;
        public static final int call = 2130837516;
        public static final int callphone_selector = 2130837517;
        public static final int choice_selected = 2130837518;
        public static final int choice_unselected = 2130837519;
        public static final int clock_list = 2130837520;
        public static final int export = 2130837521;
        public static final int export_selector = 2130837522;
        public static final int feedback = 2130837523;
        public static final int good_selector = 2130837524;
        public static final int goodshape = 2130837525;
        public static final int home = 2130837526;
        public static final int home_btn_bg = 2130837527;
        public static final int huifu = 2130837528;
        public static final int huifu_selector = 2130837529;
        public static final int ic_launcher = 2130837530;
        public static final int icon = 2130837531;
        public static final int icon_home_nor = 2130837532;
        public static final int icon_home_sel = 2130837533;
        public static final int icon_meassage_nor = 2130837534;
        public static final int icon_meassage_sel = 2130837535;
        public static final int icon_more_nor = 2130837536;
        public static final int icon_more_sel = 2130837537;
        public static final int icon_selfinfo_nor = 2130837538;
        public static final int icon_selfinfo_sel = 2130837539;
        public static final int icon_square_nor = 2130837540;
        public static final int icon_square_sel = 2130837541;
        public static final int inputflow = 2130837542;
        public static final int litte = 2130837543;
        public static final int local = 2130837544;
        public static final int login_input = 2130837545;
        public static final int maintab_toolbar_bg = 2130837546;
        public static final int messagescenter_notice = 2130837547;
        public static final int msg = 2130837548;
        public static final int p5 = 2130837549;
        public static final int selector_tab_background = 2130837550;
        public static final int sendmsg_selector = 2130837551;
        public static final int shape = 2130837552;
        public static final int simplehud_bg = 2130837553;
        public static final int simplehud_error = 2130837554;
        public static final int simplehud_info = 2130837555;
        public static final int simplehud_spinner = 2130837556;
        public static final int simplehud_success = 2130837557;
        public static final int split_1 = 2130837558;
        public static final int split_left_1 = 2130837559;
        public static final int split_right_1 = 2130837560;
        public static final int tab_home_btn = 2130837561;
        public static final int tab_message_btn = 2130837562;
        public static final int tab_more_btn = 2130837563;
        public static final int tab_selfinfo_btn = 2130837564;
        public static final int tab_square_btn = 2130837565;
        public static final int warming = 2130837566;
        public static final int yue = 2130837567;
        public static final int yunduan = 2130837568;
        public static final int yunduanhuifu = 2130837569;
    }

    public static final class id {
        public static final int AdLinearLayout = 2131099667;
        public static final int FILL = 2131099649;
        public static final int STROKE = 2131099648;
        public static final int about_relativeLayout1 = 2131099666;
        public static final int applist_relativeLayout1 = 2131099665;
        public static final int back = 2131099671;
        public static final int both = 2131099651;
        public static final int bugcheckProgressBar = 2131099679;
        public static final int choice = 2131099656;
        public static final int comingcall = 2131099693;
        public static final int dismiss = 2131099655;
        public static final int example_lv_list = 2131099670;
        public static final int example_row_b_action_1 = 2131099688;
        public static final int example_row_b_action_2 = 2131099689;
        public static final int example_row_iv_image = 2131099690;
        public static final int example_row_tv_description = 2131099692;
        public static final int example_row_tv_title = 2131099691;
        public static final int export_sms_btn = 2131099677;
        public static final int feedback_relativeLayout1 = 2131099664;
        public static final int findpassword = 2131099697;
        public static final int flow_splitbutton = 2131099660;
        public static final int fragment_container = 2131099657;
        public static final int front = 2131099672;
        public static final int goodfriends = 2131099668;
        public static final int huifu_splitbutton = 2131099663;
        public static final int imageview = 2131099680;
        public static final int img = 2131099659;
        public static final int import_progressbar = 2131099675;
        public static final int import_sms_btn = 2131099674;
        public static final int inputAccountEmail = 2131099696;
        public static final int lahei = 2131099669;
        public static final int left = 2131099653;
        public static final int menu_delete = 2131099702;
        public static final int menu_settings = 2131099701;
        public static final int misscall = 2131099695;
        public static final int monthGprs = 2131099685;
        public static final int monthWifi = 2131099686;
        public static final int none = 2131099650;
        public static final int outcall = 2131099694;
        public static final int realtabcontent = 2131099687;
        public static final int relativeLayout1 = 2131099658;
        public static final int reveal = 2131099654;
        public static final int right = 2131099652;
        public static final int routeFrame = 2131099682;
        public static final int search_sms_btn = 2131099676;
        public static final int simplehud_image = 2131099699;
        public static final int simplehud_message = 2131099700;
        public static final int start_detection = 2131099673;
        public static final int textview = 2131099698;
        public static final int todayGPRS = 2131099683;
        public static final int todayWifi = 2131099684;
        public static final int upload_sms_btn = 2131099678;
        public static final int warmingflow = 2131099681;
        public static final int yun = 2131099661;
        public static final int yunduan_splitbutton = 2131099662;
    }

    public static final class layout {
        public static final int activity_about = 2130903040;
        public static final int activity_setconfig = 2130903041;
        public static final int fragment_1 = 2130903042;
        public static final int fragment_2 = 2130903043;
        public static final int fragment_3 = 2130903044;
        public static final int fragment_4 = 2130903045;
        public static final int fragment_5 = 2130903046;
        public static final int main_tab_layout = 2130903047;
        public static final int package_row = 2130903048;
        public static final int popupwindow = 2130903049;
        public static final int swipe_list_view_activity = 2130903050;
        public static final int tab_item_view = 2130903051;
        public static final int view_definedialog = 2130903052;
    }

    public static final class menu {
        public static final int menu_app = 2131427328;
        public static final int menu_choice_items = 2131427329;
    }

    public static final class raw {
        public static final int busybox_g1 = 2131034112;
        public static final int iptables_g1 = 2131034113;
        public static final int iptables_n1 = 2131034114;
    }

    public static final class string {
        public static final int about = 2131296276;
        public static final int aboutMessage = 2131296277;
        public static final int action_settings = 2131296257;
        public static final int animationTime = 2131296273;
        public static final int app_name = 2131296256;
        public static final int both = 2131296264;
        public static final int cantOpen = 2131296259;
        public static final int choice = 2131296268;
        public static final int discard = 2131296285;
        public static final int dismiss = 2131296267;
        public static final int dontShow = 2131296281;
        public static final int dp = 2131296272;
        public static final int goToGitHub = 2131296280;
        public static final int hello_world = 2131296258;
        public static final int left = 2131296262;
        public static final int leftAction = 2131296265;
        public static final int leftOffset = 2131296271;
        public static final int loading = 2131296283;
        public static final int milliseconds = 2131296274;
        public static final int mode = 2131296261;
        public static final int newTag = 2131296284;
        public static final int ok = 2131296278;
        public static final int openOnLongPress = 2131296275;
        public static final int others = 2131296282;
        public static final int reveal = 2131296266;
        public static final int right = 2131296263;
        public static final int rightAction = 2131296269;
        public static final int rightOffset = 2131296270;
        public static final int settings = 2131296260;
        public static final int visit47 = 2131296279;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131361792;
        public static final int AppTheme = 2131361793;
        public static final int CustomActivityTheme = 2131361794;
        public static final int Line = 2131361806;
        public static final int ListBackContent = 2131361797;
        public static final int ListButtonAction = 2131361802;
        public static final int ListDescription = 2131361801;
        public static final int ListFrontContent = 2131361798;
        public static final int ListImage = 2131361799;
        public static final int ListTitle = 2131361800;
        public static final int MyActionBar = 2131361795;
        public static final int New = 2131361807;
        public static final int SettingContent = 2131361804;
        public static final int SettingText = 2131361805;
        public static final int SettingTitle = 2131361803;
        public static final int SimpleHUD = 2131361808;
        public static final int tab_item = 2131361796;
    }

    public static final class styleable {
        public static final int RoundProgressBar_max = 5;
        public static final int RoundProgressBar_roundColor = 0;
        public static final int RoundProgressBar_roundProgressColor = 1;
        public static final int RoundProgressBar_roundWidth = 2;
        public static final int RoundProgressBar_style = 7;
        public static final int RoundProgressBar_textColor = 3;
        public static final int RoundProgressBar_textIsDisplayable = 6;
        public static final int RoundProgressBar_textSize = 4;
        public static final int SwipeListView_swipeActionLeft = 8;
        public static final int SwipeListView_swipeActionRight = 9;
        public static final int SwipeListView_swipeAnimationTime = 1;
        public static final int SwipeListView_swipeBackView = 6;
        public static final int SwipeListView_swipeCloseAllItemsWhenMoveList = 4;
        public static final int SwipeListView_swipeDrawableChecked = 10;
        public static final int SwipeListView_swipeDrawableUnchecked = 11;
        public static final int SwipeListView_swipeFrontView = 5;
        public static final int SwipeListView_swipeMode = 7;
        public static final int SwipeListView_swipeOffsetLeft = 2;
        public static final int SwipeListView_swipeOffsetRight = 3;
        public static final int SwipeListView_swipeOpenOnLongPress = 0;
        public static final int[] RoundProgressBar = {R.attr.roundColor, R.attr.roundProgressColor, R.attr.roundWidth, R.attr.textColor, R.attr.textSize, R.attr.max, R.attr.textIsDisplayable, R.attr.style};
        public static final int[] SwipeListView = {R.attr.swipeOpenOnLongPress, R.attr.swipeAnimationTime, R.attr.swipeOffsetLeft, R.attr.swipeOffsetRight, R.attr.swipeCloseAllItemsWhenMoveList, R.attr.swipeFrontView, R.attr.swipeBackView, R.attr.swipeMode, R.attr.swipeActionLeft, R.attr.swipeActionRight, R.attr.swipeDrawableChecked, R.attr.swipeDrawableUnchecked};
    }
}
