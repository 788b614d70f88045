package br.com.jalsavex.util;

/**
 * Minimal R replacement (single app_name string).
 */
public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 2131689500;

        private string() {
        }
    }
}
