/*
 * Checks FileUtil's null handling. Empty and null strings count as null and parse to 0, a blank
 * string is not null, and a long beyond int range parses whole.
 */
package com.ralrera.haochima;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralrera.haochima.util.FileUtil;

import org.junit.Test;

public class FileUtilTest {

    @Test
    public void emptyAndNullAreNullAndZero() {
        assertTrue(FileUtil.isNull(""));
        assertTrue(FileUtil.isNull(null));
        assertFalse(FileUtil.isNull(" "));
        assertEquals(0, FileUtil.toLong(""));
        assertEquals(0, FileUtil.toLong(null));
        assertEquals(12345678901L, FileUtil.toLong("12345678901"));
    }
}
