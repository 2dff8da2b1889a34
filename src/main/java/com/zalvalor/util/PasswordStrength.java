package com.zalvalor.util;

import android.content.Context;

/**
 * Scores a new password against the rules shown on the reset-password and profile screens: at
 * least 7 characters, one number, one lowercase letter, one uppercase letter and one special
 * character. All five make it Valid, three or four Invalid, fewer Weak.
 */
public enum PasswordStrength {
    WEAK("Weak", 0xFFD32F2F),
    INVALID("Invalid", 0xFFF57C00),
    VALID("Valid", 0xFF388E3C);

    private final String text;
    private final int color;

    PasswordStrength(String text, int color) {
        this.text = text;
        this.color = color;
    }

    /**
     * The label the screens show and compare: "Weak", "Invalid" or "Valid".
     */
    public String getText(Context context) {
        return text;
    }

    public int getColor() {
        return color;
    }

    public static PasswordStrength calculateStrength(String password) {
        boolean digit = false, lower = false, upper = false, special = false;
        for (int i = 0; i < password.length(); i++) {
            char c = password.charAt(i);
            if (Character.isDigit(c))
                digit = true;
            else if (Character.isLowerCase(c))
                lower = true;
            else if (Character.isUpperCase(c))
                upper = true;
            else if (!Character.isLetter(c) && !Character.isWhitespace(c))
                special = true;
        }
        int rules = (password.length() >= 7 ? 1 : 0) + (digit ? 1 : 0) + (lower ? 1 : 0) + (upper ? 1 : 0) + (special ? 1 : 0);
        return rules == 5 ? VALID : rules >= 3 ? INVALID : WEAK;
    }
}
