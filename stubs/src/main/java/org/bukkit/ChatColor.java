// Paper stand-in: legacy colour codes (section sign and a code character).
package org.bukkit;

import java.util.Locale;
import java.util.regex.Pattern;

public enum ChatColor {
    /**
     * Only three of Bukkit's colours and none of its format codes exist here.
     */
    DARK_RED('4'), GREEN('a'), YELLOW('e');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override public String toString() {
        return "§" + code;
    }

    public static String translateAlternateColorCodes(char altColorChar, String text) {
        return Pattern.compile(Pattern.quote(String.valueOf(altColorChar)) + "([0-9a-fk-orx])", Pattern.CASE_INSENSITIVE)
                .matcher(text).replaceAll(match -> "§" + match.group(1).toLowerCase(Locale.ROOT));
    }
}
