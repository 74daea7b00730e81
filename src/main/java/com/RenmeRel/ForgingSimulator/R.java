package com.RenmeRel.ForgingSimulator;

public final class R {
	private R() {}

	public static final class anim {
		public static int noaction = 2130771993;
		private anim() {}
	}

	public static final class drawable {
		public static int downloadimageh = 2131165291;
		public static int icon = 2131165294;
		public static int notify_panel_notification_icon_bg = 2131165306;
		public static int splashscreen_l = 2131165307;
		public static int splashscreen_landscape = 2131165308;
		private drawable() {}
	}

	public static final class id {
		public static int appIcon = 2131230799;
		public static int approveCellular = 2131230800;
		public static int btn_agree = 2131230823;
		public static int btn_disagree = 2131230824;
		public static int buttonRow = 2131230826;
		public static int cancelButton = 2131230829;
		public static int description = 2131230861;
		public static int downloaderDashboard = 2131230869;
		public static int notificationLayout = 2131230941;
		public static int pauseButton = 2131230955;
		public static int progressAsFraction = 2131230959;
		public static int progressAsPercentage = 2131230960;
		public static int progressAverageSpeed = 2131230961;
		public static int progressBar = 2131230962;
		public static int progressTimeRemaining = 2131230963;
		public static int progress_bar = 2131230964;
		public static int progress_bar_frame = 2131230965;
		public static int progress_text = 2131230968;
		public static int resumeOverCellular = 2131230972;
		public static int statusText = 2131231019;
		public static int textPausedParagraph1 = 2131231041;
		public static int textPausedParagraph2 = 2131231042;
		public static int time_remaining = 2131231046;
		public static int title = 2131231047;
		public static int wifiSettingsButton = 2131231070;
		private id() {}
	}

	public static final class layout {
		public static int downloader_progress = 2131427359;
		public static int privacy_layout = 2131427375;
		public static int status_bar_ongoing_event_progress_bar = 2131427379;
		private layout() {}
	}

	public static final class string {
		public static int PERM_Caption_PermRequired = 2131492864;
		public static int PERM_Info_ApproveSettings = 2131492865;
		public static int PERM_Info_android_permission_GET_ACCOUNTS = 2131492866;
		public static int PERM_Info_android_permission_READ_EXTERNAL_STORAGE = 2131492867;
		public static int PERM_Info_android_permission_WRITE_EXTERNAL_STORAGE = 2131492868;
		public static int PERM_OK = 2131492869;
		public static int PERM_Quit = 2131492870;
		public static int PERM_Settings = 2131492871;
		public static int PERM_SettingsName_android_permission_GET_ACCOUNTS = 2131492872;
		public static int PERM_SettingsName_android_permission_READ_EXTERNAL_STORAGE = 2131492873;
		public static int PERM_SettingsName_android_permission_WRITE_EXTERNAL_STORAGE = 2131492874;
		public static int app_id = 2131492903;
		public static int app_name = 2131492904;
		public static int eos_login_protocol_scheme = 2131492924;
		public static int kilobytes_per_second = 2131492928;
		public static int notification_download_complete = 2131492929;
		public static int notification_download_failed = 2131492930;
		public static int state_completed = 2131492933;
		public static int state_connecting = 2131492934;
		public static int state_downloading = 2131492935;
		public static int state_failed = 2131492936;
		public static int state_failed_cancelled = 2131492937;
		public static int state_failed_fetching_url = 2131492938;
		public static int state_failed_sdcard_full = 2131492939;
		public static int state_failed_unlicensed = 2131492940;
		public static int state_fetching_url = 2131492941;
		public static int state_idle = 2131492942;
		public static int state_paused_by_request = 2131492943;
		public static int state_paused_network_setup_failure = 2131492944;
		public static int state_paused_network_unavailable = 2131492945;
		public static int state_paused_roaming = 2131492946;
		public static int state_paused_sdcard_unavailable = 2131492947;
		public static int state_paused_wifi_disabled = 2131492948;
		public static int state_paused_wifi_unavailable = 2131492949;
		public static int state_unknown = 2131492950;
		public static int text_button_cancel = 2131492952;
		public static int text_button_cancel_verify = 2131492953;
		public static int text_button_pause = 2131492954;
		public static int text_button_resume = 2131492955;
		public static int text_button_resume_cellular = 2131492956;
		public static int text_button_wifi_settings = 2131492957;
		public static int text_paused_cellular = 2131492958;
		public static int text_paused_cellular_2 = 2131492959;
		public static int text_validation_complete = 2131492960;
		public static int text_validation_failed = 2131492961;
		public static int text_verifying_download = 2131492962;
		public static int time_remaining = 2131492963;
		public static int time_remaining_notification = 2131492964;
		private string() {}
	}

	public static final class style {
		public static int ButtonBackground = 2131558561;
		public static int NotificationText = 2131558562;
		public static int NotificationTextSecondary = 2131558563;
		public static int NotificationTextShadow = 2131558564;
		public static int NotificationTitle = 2131558565;
		public static int Theme_Black_AppCompat_NoActionBar_FullScreen = 2131558676;
		public static int UnrealBaseTheme = 2131558687;
		public static int UnrealSplashTheme = 2131558688;
		private style() {}
	}
}
