package com.sm.sdk.inapp;

public final class R {

    public static final class attr {
    }

    public static final class drawable {
        public static final int ic_done_sm = 2130837626;
        public static final int ic_pending_sm = 2130837638;
        public static final int sm_button_green_selector = 2130837677;
        public static final int sm_card_bg = 2130837678;
        public static final int sm_close = 2130837679;
        public static final int sm_gray_visable = 2130837680;
        public static final int sm_green_button = 2130837681;
        public static final int sm_green_button_press = 2130837682;
        public static final int sm_sdk_icon_bag = 2130837683;
    }

    public static final class color {
        public static final int sm_button_gray = 2131492934;
        public static final int sm_button_green = 2131492935;
        public static final int sm_button_green_press = 2131492936;
        public static final int sm_card_background = 2131492937;
        public static final int sm_card_detailing = 2131492938;
        public static final int sm_card_shadow_1 = 2131492939;
        public static final int sm_card_shadow_2 = 2131492940;
        public static final int transparent = 2131492947;
    }

    public static final class id {
        public static final int actionbar = 2131558544;
        public static final int avatar = 2131558552;
        public static final int close = 2131558545;
        public static final int end = 2131558422;
        public static final int get_link = 2131558562;
        public static final int img_status = 2131558553;
        public static final int layout_choose = 2131558551;
        public static final int layout_one = 2131558547;
        public static final int layout_three = 2131558560;
        public static final int layout_two = 2131558556;
        public static final int list_cpi = 2131558550;
        public static final int name = 2131558554;
        public static final int normal = 2131558411;
        public static final int one = 2131558546;
        public static final int open_cpi = 2131558558;
        public static final int text1 = 2131558548;
        public static final int text_step1 = 2131558549;
        public static final int text_step2 = 2131558557;
        public static final int text_step3 = 2131558561;
        public static final int three = 2131558559;
        public static final int two = 2131558555;
        public static final int webView = 2131558563;
    }

    public static final class layout {
        public static final int sm_activity_pay = 2130903080;
        public static final int sm_activity_tracking = 2130903081;
        public static final int sm_item_list_horizontal = 2130903082;
    }

    public static final class styleable {
    }
}
