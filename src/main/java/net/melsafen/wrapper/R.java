package net.melsafen.wrapper;

public final class R {

	public static final class string {
		public static final int amaroidId = 2131361823;
		public static final int app_name = 2131361824;

	}
}
