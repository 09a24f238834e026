/*
 * Checks that ProcBase.Parsing decides success from the reply's "flag": "true" succeeds, while an
 * E code fails and sets GetLastErrMsg to that code's message. Empty or null input fails.
 */
package com.priterel.carpoolp.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProcBaseTest {
    @Test
    public void flagDecidesSuccessAndMessage() {
        ProcBase p = new ProcBase();
        assertTrue(p.Parsing("{\"flag\":\"true\"}"));
        assertFalse(p.Parsing("{\"flag\":\"E0101\"}"));
        assertEquals("登录失败", p.GetLastErrMsg());
        p.Parsing("{\"flag\":\"E0103\"}");
        assertEquals("该用户名不存在", p.GetLastErrMsg());
        p.Parsing("{\"flag\":\"E0401\"}");
        assertEquals("没有空余位置", p.GetLastErrMsg());
        assertFalse(p.Parsing(""));
        // Input that is not JSON gives a message ending in the data-parse-failure suffix.
        assertTrue(p.GetLastErrMsg().endsWith("(数据分析失败)"));
        assertFalse(p.Parsing(null));
    }
}
