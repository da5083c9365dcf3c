package com.zalvilor.android.adsdk.ads.mediator.adPool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.zalvilor.android.adsdk.ads.mediator.bean.OtherAdIdBean;

import org.junit.Test;

import java.util.Arrays;

public class AdUnitIdOrderSheetTest {

    @Test
    public void aListGivenToTheSheetIsQueriedInOrder() {
        OtherAdIdBean low = new OtherAdIdBean();
        low.setPriority(1);
        OtherAdIdBean high = new OtherAdIdBean();
        high.setPriority(5);
        AdUnitIdOrderSheet sheet = new AdUnitIdOrderSheet();

        sheet.configSheet(Arrays.asList(low, high));

        assertEquals(2, sheet.size());
        AdUnitIdOrderSheet.SheetQueryer queryer = sheet.sheetQueryer();
        assertEquals(Arrays.asList(high, low), Arrays.asList(queryer.next(), queryer.next()));
        assertFalse(queryer.hasNext());
    }
}
