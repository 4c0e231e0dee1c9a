package net.melsafen.amaroidsdk;

public final class R {
    public static final class string {
        public static final int amaroidId = 2131361823;
        public static final int amaroidServer = 2131361825;
    }
}
