package com.ellafen.bsdiff;

public final class R {
	private R() {
	}

	public static final class dimen {
		private dimen() {
		}

		public static final int activity_horizontal_margin = 2131034190;

		public static final int activity_vertical_margin = 2131034191;
	}

	public static final class drawable {
		private drawable() {
		}

		public static final int ic_launcher = 2131099786;
	}

	public static final class id {
		private id() {
		}

		public static final int action_settings = 2131165240;
	}

	public static final class layout {
		private layout() {
		}

		public static final int activity_main = 2131361820;
	}

	public static final class menu {
		private menu() {
		}

		public static final int main = 2131427328;
	}

	public static final class string {
		private string() {
		}

		public static final int action_settings = 2131492906;

		public static final int app_name = 2131492908;

		public static final int hello_world = 2131492960;
	}

	public static final class style {
		private style() {
		}

		public static final int AppBaseTheme = 2131558405;

		public static final int AppTheme = 2131558406;
	}
}
