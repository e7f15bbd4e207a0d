/*
 * Checks that AccountStore keeps its token entries apart from its config entry and that
 * AccountUtils.logout removes them. The store is a process singleton with no reset here, so each
 * assertion follows its own save instead of relying on a fresh state.
 */
package app.account.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.transsion.xuanniao.account.model.data.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.account.email.AccountUtils;

@RunWith(RobolectricTestRunner.class)
public class AccountStoreTest {
    AccountStore store = AccountStore.Holder.INSTANCE;

    // Tokens survive the apply-key config save and are cleared by logout.
    @Test
    public void keepsTokensUntilLogout() {
        assertTrue(store.available);
        store.saveToken("access-1");
        store.saveRefreshToken("refresh-1");
        Config config = new Config();
        config.isKeyUploaded = true;
        // Saving a config with isKeyUploaded true must leave both tokens untouched, as the next
        // three assertions check.
        store.saveConfig(config);
        assertEquals("access-1", store.getToken());
        assertEquals("refresh-1", store.getRefreshToken());
        assertTrue(store.isKeyUploaded());

        AccountUtils.logout(RuntimeEnvironment.getApplication());
        // After logout both getters give empty strings, not null.
        assertEquals("", store.getToken());
        assertEquals("", store.getRefreshToken());
    }
}
