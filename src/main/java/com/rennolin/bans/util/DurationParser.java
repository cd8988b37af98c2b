package com.rennolin.bans.util;

import com.rennolin.bans.model.Punishment;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DurationParser {

    /**
     * The whole input must be unit pairs with no spaces: 1d12h matches, while 1d 12h and a bare 12
     * do not.
     */
    private static final Pattern WHOLE = Pattern.compile("(\\d+[smhdw])+");
    private static final Pattern PART = Pattern.compile("(\\d+)([smhdw])");

    private DurationParser() {
    }

    /**
     * Milliseconds of a length such as {@code 30s}, {@code 10m}, {@code 2h}, {@code 7d},
     * {@code 1w} or {@code 1d12h}.
     *
     * @return the length, {@link Punishment#PERMANENT} for {@code perm} or {@code permanent},
     *         or {@code null} for anything else
     */
    public static Long parse(String text) {
        String input = text.toLowerCase(Locale.ROOT);
        // Checked after lowercasing, so PERM and Permanent work too.
        if (input.equals("perm") || input.equals("permanent")) {
            return Punishment.PERMANENT;
        }
        if (!WHOLE.matcher(input).matches()) {
            return null;
        }
        long millis = 0;
        Matcher part = PART.matcher(input);
        try {
            while (part.find()) {
                long unit = switch (part.group(2)) {
                    case "s" -> 1000L;
                    case "m" -> 60_000L;
                    case "h" -> 3_600_000L;
                    case "d" -> 86_400_000L;
                    // Only w reaches here, since WHOLE admits nothing but s, m, h, d and w.
                    default -> 604_800_000L;
                };
                // 1d12h gives 86_400_000 + 12 × 3_600_000 = 129_600_000. Overflow, or digits too
                // long for a long, yield null.
                millis = Math.addExact(millis, Math.multiplyExact(Long.parseLong(part.group(1)), unit));
            }
        } catch (ArithmeticException | NumberFormatException tooLong) {
            return null;
        }
        return millis;
    }
}
