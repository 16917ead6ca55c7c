/*
 * getStringLetters turns Chinese characters into pinyin initials and keeps Latin letters and
 * digits; true gives upper case and false lower case.
 */
package com.zalmevex.mapview.util.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class WordUtilTest {

    @Test
    public void givesPinyinInitialsAndKeepsLettersAndDigits() {
        assertEquals("CDDXA1", WordUtil.getStringLetters("成都大学A1", true));
        assertEquals("tsg", WordUtil.getStringLetters("图书馆", false));
    }
}
