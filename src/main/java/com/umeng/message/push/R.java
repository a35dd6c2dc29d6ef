package com.umeng.message.push;

public final class R {
	public static final class drawable {
		public static final int umeng_union_close = 2131232613;
		public static final int umeng_union_mark = 2131232614;
	}

	public static final class id {
		public static final int notification_bar_image = 2131298226;
		public static final int u_push_notification_banner_image = 2131298944;
		public static final int u_push_notification_content = 2131298945;
		public static final int u_push_notification_icon = 2131298946;
		public static final int u_push_notification_title = 2131298947;
		public static final int u_push_notification_top = 2131298948;
	}

	public static final class layout {
		public static final int upush_bar_image_notification = 2131427953;
		public static final int upush_notification_banner = 2131427955;
	}

	public static final class string {
		public static final int app_name = 2131755120;
	}

	public static final class style {
		public static final int UPushNotifyActivity = 2131820921;
	}
}
