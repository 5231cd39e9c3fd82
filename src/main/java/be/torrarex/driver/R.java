package be.torrarex.driver;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int ic_launcher_background = 0x7f02000f;
    }

    public static final class drawable {
        private drawable() {}

        public static int ic_stat_torrarex = 0x7f04001b;
        public static int logo = 0x7f04001c;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7f080000;
        public static int ic_launcher_foreground = 0x7f080001;
    }

    public static final class plurals {
        private plurals() {}

        public static int detail_stops = 0x7f090000;
    }

    public static final class string {
        private string() {}

        public static int app_name = 0x7f0a0003;
        public static int background_text = 0x7f0a0004;
        public static int background_title = 0x7f0a0005;
        public static int battery_text = 0x7f0a0006;
        public static int battery_title = 0x7f0a0007;
        public static int call_customer = 0x7f0a0008;
        public static int confirm_text = 0x7f0a0024;
        public static int confirm_text_ask = 0x7f0a0025;
        public static int confirm_text_sharing = 0x7f0a0026;
        public static int confirm_title = 0x7f0a0027;
        public static int denied_text = 0x7f0a002a;
        public static int denied_title = 0x7f0a002b;
        public static int detail_customer = 0x7f0a002c;
        public static int detail_departing_to = 0x7f0a002d;
        public static int detail_drivers = 0x7f0a002e;
        public static int detail_flight = 0x7f0a002f;
        public static int detail_from = 0x7f0a0030;
        public static int detail_internal_note = 0x7f0a0031;
        public static int detail_notes = 0x7f0a0032;
        public static int detail_passengers = 0x7f0a0033;
        public static int detail_passengers_value = 0x7f0a0034;
        public static int detail_pickup_time = 0x7f0a0035;
        public static int detail_pmr = 0x7f0a0036;
        public static int detail_returning_from = 0x7f0a0037;
        public static int detail_status = 0x7f0a0038;
        public static int detail_to = 0x7f0a0039;
        public static int detail_train = 0x7f0a003a;
        public static int detail_transport_time = 0x7f0a003b;
        public static int dialog_cancel = 0x7f0a003c;
        public static int dialog_continue = 0x7f0a003d;
        public static int dialog_later = 0x7f0a003e;
        public static int error_advance = 0x7f0a0040;
        public static int error_expense_offline = 0x7f0a0041;
        public static int error_expense_refused = 0x7f0a0042;
        public static int error_load_rides = 0x7f0a0043;
        public static int error_load_vehicles = 0x7f0a0044;
        public static int error_no_connection = 0x7f0a0045;
        public static int error_note_offline = 0x7f0a0046;
        public static int error_note_refused = 0x7f0a0047;
        public static int expense_amount = 0x7f0a0048;
        public static int expense_date = 0x7f0a0049;
        public static int expense_liters = 0x7f0a004a;
        public static int expense_notes = 0x7f0a004b;
        public static int expense_odometer = 0x7f0a004c;
        public static int expense_price_per_liter = 0x7f0a004d;
        public static int expense_recent = 0x7f0a004e;
        public static int expense_save = 0x7f0a004f;
        public static int expense_saved = 0x7f0a0050;
        public static int expense_saving = 0x7f0a0051;
        public static int expense_total = 0x7f0a0052;
        public static int expense_type = 0x7f0a0053;
        public static int expense_vehicle = 0x7f0a0054;
        public static int expenses_back = 0x7f0a0055;
        public static int expenses_loading = 0x7f0a0056;
        public static int expenses_title = 0x7f0a0057;
        public static int expenses_unavailable = 0x7f0a0058;
        public static int go_dropoff = 0x7f0a0059;
        public static int go_pickup = 0x7f0a005a;
        public static int go_stop = 0x7f0a005b;
        public static int login_button = 0x7f0a005e;
        public static int login_email = 0x7f0a005f;
        public static int login_loading = 0x7f0a0060;
        public static int login_password = 0x7f0a0061;
        public static int note_add = 0x7f0a00a6;
        public static int note_hint = 0x7f0a00a7;
        public static int note_label = 0x7f0a00a8;
        public static int notification_channel = 0x7f0a00a9;
        public static int notification_stop = 0x7f0a00aa;
        public static int notification_text = 0x7f0a00ab;
        public static int notification_title = 0x7f0a00ac;
        public static int password_hide = 0x7f0a00ad;
        public static int password_show = 0x7f0a00ae;
        public static int ride_time = 0x7f0a00b1;
        public static int rides_empty = 0x7f0a00b2;
        public static int rides_expenses = 0x7f0a00b3;
        public static int rides_logout = 0x7f0a00b4;
        public static int rides_refresh = 0x7f0a00b5;
        public static int rides_title = 0x7f0a00b6;
        public static int share_start = 0x7f0a00b8;
        public static int share_stop = 0x7f0a00b9;
    }
}
