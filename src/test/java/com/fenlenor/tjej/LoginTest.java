/*
 * Logs in by phone number and password through AppDriver, then checks that the user name stored by
 * KvDataUtil belongs to that account.
 */
package com.fenlenor.tjej;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.fenlenor.tjej.utils.KvDataUtil;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Rule public StandIn standIn = new StandIn();

    @Test
    public void phoneAndPasswordLeadThroughTheSingleEnterpriseToTheMainScreen() {
        AppDriver.loggedIn("13800000001", "Zw123456");
        assertEquals("zhangwei", KvDataUtil.GetUserName());
    }
}
