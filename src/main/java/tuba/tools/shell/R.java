package tuba.tools.shell;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
	public static final class raw {
		public static final int busybox_arm = 2131165184;
		public static final int busybox_x86 = 2131165185;
	}
	public static final class drawable {
		public static final int ic_launcher = 2130837649;
	}
	public static final class string {
		public static final int app_name=2131230777;
		public static final int hello=2131230895;
	}
}
