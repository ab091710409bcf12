package com.dorlera.launcher.preference.dialog;

public final class R {
    public static final class dimen {
        public static final int dialog_button_bar_margin_bottom = 2131230836;
        public static final int dialog_button_bar_margin_left = 2131230837;
        public static final int dialog_button_bar_margin_right = 2131230838;
        public static final int dialog_button_bar_min_height = 2131230839;
        public static final int dialog_button_min_width = 2131230840;
        public static final int dialog_button_padding = 2131230841;
        public static final int dialog_button_spacing = 2131230842;
        public static final int dialog_button_text_size = 2131230843;
        public static final int dialog_content_padding_bottom = 2131230725;
        public static final int dialog_content_padding_left = 2131230726;
        public static final int dialog_content_padding_right = 2131230727;
        public static final int dialog_content_padding_top = 2131230728;
        public static final int dialog_content_spacing = 2131230844;
        public static final int dialog_title_drawable_padding = 2131230845;
    }

    public static final class id {
        public static final int button_bar = 2131493187;
        public static final int button_bar_container = 2131493211;
        public static final int content_container = 2131493210;
        public static final int content_root = 2131493208;
        public static final int title_container = 2131493209;
    }

    public static final class layout {
        public static final int horizontal_button_bar = 2130968633;
        public static final int material_dialog = 2130968641;
        public static final int material_dialog_list_view = 2130968642;
        public static final int material_dialog_title = 2130968643;
        public static final int select_dialog_multichoice_material = 2130968653;
        public static final int stacked_button_bar = 2130968656;
    }
}
