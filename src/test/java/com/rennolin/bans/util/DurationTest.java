/*
 * Checks that DurationParser reads combined units such as 1d12h (36 hours, 129,600,000 ms),
 * upper-case units and both permanent words. It gives null for bare numbers or units, unknown
 * units, spaces, signs, overflow and words, and TimeFormat writes lengths back.
 */
package com.rennolin.bans.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.rennolin.bans.model.Punishment;

import org.junit.jupiter.api.Test;

class DurationTest {

    @Test
    void durationsAreReadAndWrittenBack() {
        assertEquals(36L * 3_600_000, DurationParser.parse("1d12h"));
        assertEquals(604_800_000L, DurationParser.parse("1W"));
        assertEquals(Punishment.PERMANENT, DurationParser.parse("permanent"));
        assertEquals(Punishment.PERMANENT, DurationParser.parse("perm"));
        for (String word : new String[]{"12", "h", "1x", "1d 2h", "-1d", "99999999999999999999w", "spam"}) {
            assertNull(DurationParser.parse(word), word);
        }
        assertEquals("1d 2h 5m", TimeFormat.duration(DurationParser.parse("1d2h5m")));
        // A length one millisecond under 30 seconds is still written as 30s, not 29s.
        assertEquals("30s", TimeFormat.duration(DurationParser.parse("30s") - 1));
        assertEquals("0s", TimeFormat.duration(0));
    }
}
