package com.quavoza;

public final class R {
    public static final class anim {
        public static final int out_down = 2130771984;
        public static final int out_up = 2130771985;
        public static final int slide_down = 2130771986;
        public static final int slide_up = 2130771987;
    }
    public static final class color {
        public static final int app_green_color = 2131099675;
        public static final int app_orange_color = 2131099676;
        public static final int app_primary_color = 2131099677;
        public static final int app_primary_color_dark = 2131099678;
        public static final int dialog_bg_border = 2131099739;
        public static final int dialog_bg_color = 2131099740;
        public static final int dialog_bg_color_dark = 2131099741;
        public static final int text_color_bright = 2131099805;
        public static final int text_color_dark = 2131099806;
        public static final int transparent = 2131099812;
    }
    public static final class dimen {
        public static final int empty_space = 2131165329;
        public static final int font_large = 2131165334;
        public static final int font_medium = 2131165335;
        public static final int font_small = 2131165336;
        public static final int font_x_large = 2131165337;
        public static final int large_space = 2131165355;
        public static final int line_space = 2131165356;
        public static final int medium_space = 2131165358;
        public static final int small_space = 2131165379;
        public static final int xlarge_space = 2131165396;
        public static final int xxlarge_space = 2131165397;
    }
    public static final class drawable {
        public static final int dialog_bg_cover = 2131230846;
        public static final int dialog_button_negative = 2131230847;
        public static final int dialog_button_positive = 2131230848;
        public static final int dialog_title_bg = 2131230849;
    }
    public static final class id {
        public static final int btn_negative = 2131296354;
        public static final int btn_positive = 2131296355;
        public static final int dialog_content = 2131296394;
        public static final int tv_message = 2131296583;
        public static final int tv_title = 2131296584;
    }
    public static final class layout {
        public static final int dialog_message_layout = 2131427398;
    }
    public static final class style {
        public static final int CustomDialog = 2131689645;
        public static final int DialogAnimationSlideDown = 2131689646;
        public static final int DialogAnimationSlideUp = 2131689647;
        public static final int SimpleDialog = 2131689675;
        public static final int app_setting_dialog = 2131689923;
        public static final int dialog_button_negative = 2131689925;
        public static final int dialog_button_positive = 2131689926;
        public static final int dialog_title = 2131689927;
        public static final int dialog_title_with_bg = 2131689928;
    }
}
