package com.renritro.soundwave;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static final int BLUE = 2131099648;
        public static final int DEEP_SKYBLUE = 2131099649;
        public static final int DKBLACK = 2131099650;
        public static final int DKSLATE_GRAY = 2131099651;
        public static final int DK_SKYBLUE = 2131099652;
        public static final int LTBLACK = 2131099653;
        public static final int RED = 2131099654;
        public static final int SKYBLUE = 2131099655;
        public static final int TRANSPARENT = 2131099656;
        public static final int TRANSPARENT_LTGRAY = 2131099657;
        public static final int WHITE = 2131099658;
    }

    public static final class dimen {
        private dimen() {}

        public static final int activity_horizontal_margin = 2131165265;
        public static final int activity_vertical_margin = 2131165267;
        public static final int dialog_item_text_title_size = 2131165288;
        public static final int dialog_item_text_title_sub_size = 2131165289;
    }

    public static final class drawable {
        private drawable() {}

        public static final int baseline_more_vert_24 = 2131230803;
        public static final int ic_navigation_expand_less = 2131230868;
        public static final int ic_navigation_expand_more = 2131230869;
    }

    public static final class id {
        private id() {}

        public static final int checkBox_enable_speaker = 2131296503;
        public static final int dialog_averaging_seekbar = 2131296533;
        public static final int dialog_averaging_seekbar_text = 2131296534;
        public static final int dialog_averaging_seekbar_title = 2131296535;
        public static final int dialog_samples_seekbar = 2131296537;
        public static final int dialog_samples_seekbar_text = 2131296538;
        public static final int dialog_samples_seekbar_title = 2131296539;
        public static final int layout_wavesetup_fft = 2131296697;
        public static final int layout_wavesetup_wave = 2131296698;
        public static final int imageButton_sound_exit = 2131296620;
        public static final int iv_sampling_rate = 2131296647;
        public static final int ll_sampling_rate = 2131296714;
        public static final int peakview_deltadb_seekbar = 2131296755;
        public static final int peakview_deltadb_seekbar_text = 2131296756;
        public static final int peakview_deltadb_seekbar_title = 2131296757;
        public static final int peakview_dialog_description = 2131296758;
        public static final int peakview_dialog_peakslist = 2131296759;
        public static final int peakview_dialogchild = 2131296760;
        public static final int peakview_dialoggroup = 2131296761;
        public static final int peakview_threshold_seekbar = 2131296762;
        public static final int peakview_threshold_seekbar_text = 2131296763;
        public static final int peakview_threshold_seekbar_title = 2131296764;
        public static final int radioButton_wavesetup_fft = 2131296790;
        public static final int radioButton_wavesetup_wave = 2131296791;
        public static final int rb_sampling_rate_11025 = 2131296847;
        public static final int rb_sampling_rate_22050 = 2131296848;
        public static final int rb_sampling_rate_44100 = 2131296849;
        public static final int rb_sampling_rate_8000 = 2131296850;
        public static final int rg_sampling_rate = 2131296856;
        public static final int textview_dialog_dbspl = 2131297013;
        public static final int textview_dialog_dpspl_text = 2131297014;
        public static final int textview_dialog_peak = 2131297015;
        public static final int textview_dialog_peak_text = 2131297016;
        public static final int textview_sound_out_wave = 2131297023;
        public static final int textview_sound_title = 2131297024;
        public static final int textview_sound_waveform = 2131297025;
        public static final int tv_peakview_dialog_search_title = 2131297041;
        public static final int tv_sampling_rate = 2131297042;
        public static final int tvGroup = 2131297037;
        public static final int webview = 2131297078;
    }

    public static final class layout {
        private layout() {}

        public static final int fragment_dialog = 2131492916;
        public static final int peakview_dialog = 2131492941;
        public static final int peakview_dialog_child = 2131492942;
        public static final int peakview_dialog_group = 2131492943;
        public static final int textview_dialog = 2131492969;
        public static final int webview_dialog = 2131492972;
    }

    public static final class string {
        private string() {}

        public static final int action_domain = 2131623963;
        public static final int action_help = 2131623964;
        public static final int action_more = 2131623965;
        public static final int action_options = 2131623966;
        public static final int action_pause = 2131623967;
        public static final int action_play = 2131623968;
        public static final int action_snapshot = 2131623970;
        public static final int app_name = 2131624026;
        public static final int close = 2131624111;
        public static final int dialog_group_averaging = 2131624193;
        public static final int dialog_group_averaging_rms = 2131624194;
        public static final int dialog_group_averaging_seekbar = 2131624195;
        public static final int dialog_group_averaging_vector = 2131624196;
        public static final int dialog_group_samples = 2131624197;
        public static final int dialog_group_samples_1024 = 2131624198;
        public static final int dialog_group_samples_2048 = 2131624199;
        public static final int dialog_group_samples_256 = 2131624200;
        public static final int dialog_group_samples_512 = 2131624201;
        public static final int dialog_group_samples_seekbar = 2131624202;
        public static final int dialog_group_samplingrate = 2131624203;
        public static final int dialog_group_samplingrate_11025 = 2131624204;
        public static final int dialog_group_samplingrate_11025_description = 2131624205;
        public static final int dialog_group_samplingrate_22050 = 2131624206;
        public static final int dialog_group_samplingrate_22050_description = 2131624207;
        public static final int dialog_group_samplingrate_44100 = 2131624208;
        public static final int dialog_group_samplingrate_44100_description = 2131624209;
        public static final int dialog_group_samplingrate_8000 = 2131624210;
        public static final int dialog_group_samplingrate_8000_description = 2131624211;
        public static final int dialog_group_settings = 2131624212;
        public static final int dialog_title = 2131624222;
        public static final int frequencydomain_series_x = 2131624318;
        public static final int frequencydomain_series_y = 2131624319;
        public static final int peakview_dialog_group_deltadb = 2131624447;
        public static final int peakview_dialog_group_deltadb_seekbar = 2131624448;
        public static final int peakview_dialog_group_peak = 2131624449;
        public static final int peakview_dialog_group_threshold = 2131624450;
        public static final int peakview_dialog_group_threshold_seekbar = 2131624451;
        public static final int peakview_dialog_title = 2131624452;
        public static final int textview_dialog_peak_text = 2131624560;
        public static final int textview_dialog_spl_text1 = 2131624561;
        public static final int textview_dialog_spl_text2 = 2131624562;
        public static final int textview_dialog_title = 2131624563;
        public static final int timedomain_series_x = 2131624564;
        public static final int timedomain_series_y = 2131624565;
        public static final int webview_dialog_title = 2131624571;
        public static final int x = 2131624572;
        public static final int y = 2131624573;
    }
}
