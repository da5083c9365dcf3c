package com.zk.libthirdsdk.view;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StarCountViewTest {

    @Test
    public void aNewCountReplacesTheStarsOfTheLastOne() {
        StarCountView stars = new StarCountView(RuntimeEnvironment.getApplication());
        stars.setCount(3);
        stars.setCount(2);
        assertEquals(2, stars.getChildCount());
    }
}
