/*
 * Checks that RedDataUtil keeps its values per account. Values put and committed under account
 * 1001 land in a file inside that account's folder in the cache directory. Account 1002 then sees
 * none of them, and logging back in as 1001 restores them. Only committed values survive a
 * sign-out.
 */
package com.norvonix.iaishan.common.util;

import static com.norvonix.iaishan.set.SettingTest.openSettings;
import static com.norvonix.iaishan.set.SettingTest.signOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norvonix.iaishan.BackendCase;
import com.norvonix.iaishan.main.MainActivity;

import java.io.File;

import org.junit.Test;

public class RedDataUtilTest extends BackendCase {

    @Test
    public void countsStayInEachAccountsOwnFile() {
        MainActivity main = login("1001", "123456");
        RedDataUtil data = RedDataUtil.getInstance();
        // put accepts int, long and String values, and returns false for a double.
        assertTrue(data.put("news", 7) && data.put("time", 1L << 40) && data.put("name", "张伟"));
        assertFalse(data.put("rate", 1.5));
        data.commit();
        assertTrue(new File(main.getCacheDir(), "1001/maxNum.json").length() > 0);
        // Put after the commit and never committed, so it is gone after signing out, as the last
        // assertion shows.
        data.put("lost", 1);

        signOut(openSettings(main));
        main = login("1002", "123456");
        data = RedDataUtil.getInstance();
        // The second account starts empty: the given default comes back, and a missing string is
        // null.
        assertEquals(-1, data.getInt("news", -1));
        assertNull(data.getString("name"));

        signOut(openSettings(main));
        login("1001", "123456");
        data = RedDataUtil.getInstance();
        assertEquals(7, data.getInt("news", -1));
        assertEquals(1L << 40, data.getLong("time", -1));
        assertEquals("张伟", data.getString("name"));
        assertEquals(-1, data.getInt("lost", -1));
    }
}
