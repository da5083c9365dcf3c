package com.bravimex.configelment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bravimex.library.cmc.ConfigsBean;

import org.json.JSONObject;
import org.junit.Test;

public class ConfigElementTest {

    private static JSONObject json(String text) throws Exception {
        return new JSONObject(text);
    }

    @Test
    public void parsesEachTypeIntoTheConfigBean() throws Exception {
        ConfigsBean bean = new ConfigsBean();
        bean.setPush_enable(BooleanElement.fromJson(json("{\"fromVersion\":3,\"value\":true}")));
        bean.setReport_probability(IntElement.fromJson(json("{\"fromVersion\":2,\"value\":40}")));
        assertTrue(bean.getPush_enable().getValue());
        assertEquals(3, bean.getPush_enable().getVersionNo());
        assertEquals(40, bean.getReport_probability().getValue());

        assertEquals(1234567890123L, LongElement.fromJson(json("{\"fromVersion\":1,\"value\":1234567890123}")).getValue());
        assertEquals(0.25, DoubleElement.fromJson(json("{\"fromVersion\":1,\"value\":0.25}")).getValue(), 0);
        assertEquals("on", StringElement.fromJson(json("{\"fromVersion\":1,\"value\":\"on\"}")).getValue());
    }

    @Test
    public void grayValueIsTakenOnlyWhenAskedForAndPresent() throws Exception {
        JSONObject both = json("{\"fromVersion\":1,\"value\":10,\"grayValue\":20}");
        assertEquals(20, IntElement.fromJson(both, true).getValue());
        assertEquals(10, IntElement.fromJson(both, false).getValue());
        assertEquals(5, IntElement.fromJson(json("{\"fromVersion\":1,\"value\":5}"), true).getValue());
    }

    @Test
    public void missingOrWrongTypedKeysFallBackToDefaults() throws Exception {
        BooleanElement wrongType = BooleanElement.fromJson(json("{\"fromVersion\":4,\"value\":\"maybe\"}"));
        assertNotNull(wrongType);
        assertEquals(4, wrongType.getVersionNo());
        assertFalse(wrongType.getValue());

        IntElement noVersion = IntElement.fromJson(json("{\"value\":7}"));
        assertEquals(0, noVersion.getVersionNo());
        assertEquals(0, noVersion.getValue());

        assertEquals(0L, LongElement.fromJson(json("{\"fromVersion\":1}")).getValue());
        assertEquals(0.0, DoubleElement.fromJson(json("{\"fromVersion\":1,\"value\":[]}")).getValue(), 0);
        assertNull(StringElement.fromJson(json("{\"fromVersion\":1}")).getValue());
    }
}
