package com.obsalin.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExtendTest {

    @Test
    public void joinSeparatesItemsWithCommasAndGivesNullForNone() {
        assertEquals("a,b", StringExtend.join(Arrays.asList("a", "b")));
        assertNull(StringExtend.join(new ArrayList<String>()));
    }

    @Test
    public void md5signHashesTheSortedFieldsWithTheKey() {
        DictionaryExtend dict = new DictionaryExtend().keyvalue("b", 2).keyvalue("a", "1").sort();
        assertEquals("f8f06afa2e241a36469b9dac959b3474", dict.md5sign("&key=k"));
    }
}
