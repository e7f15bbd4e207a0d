/*
 * Checks the input rules of the account screens: the password rating and masking in AccountUtils,
 * the domain list of EmailSuggestionAdapter, and the PasswordInput and SmsCodeInput widgets built
 * from plain attribute sets under Robolectric. Widget cases feed characters through the real
 * views, so filters, input types and countdowns are checked as a user would meet them.
 */
package app.account.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.InputType;

import com.transsion.xuanniao.account.comm.widget.PasswordInput;
import com.transsion.xuanniao.account.comm.widget.SmsCodeInput;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import app.account.email.AccountUtils;

@RunWith(RobolectricTestRunner.class)
public class InputRulesTest {
    Context context = RuntimeEnvironment.getApplication();

    @Test
    public void ratesPasswords() {
        // Asserted ratings: "ab1" gives 1, all digits 2, one repeated letter 3, six different
        // letters 4, and a mix of letters and digits -1.
        assertEquals(1, AccountUtils.checkPasswordStrength("ab1"));
        assertEquals(2, AccountUtils.checkPasswordStrength("123456"));
        assertEquals(3, AccountUtils.checkPasswordStrength("aaaaaa"));
        assertEquals(4, AccountUtils.checkPasswordStrength("abcdef"));
        assertEquals(-1, AccountUtils.checkPasswordStrength("abc123"));
    }

    @Test
    public void masksPhonesAndEmails() {
        // The phone keeps its country code as "+86", the first three and last two digits; the
        // email keeps three leading characters of the local part, or one when the local part has
        // only two.
        assertEquals("+86 138***78", AccountUtils.maskPhone("86-13812345678"));
        assertEquals("abc***@gmail.com", AccountUtils.maskEmail("abcdef@gmail.com"));
        assertEquals("a***@gmail.com", AccountUtils.maskEmail("ab@gmail.com"));
    }

    @Test
    public void suggestsEmailDomains() {
        EmailSuggestionAdapter adapter = new EmailSuggestionAdapter(context);
        // True when at least one domain starts with the text after "@"; the expected list also
        // pins the order in which matches come out.
        assertTrue(adapter.updateSuggestions("ada@h"));
        assertEquals(Arrays.asList("hotmail.com", "hn.vnn.vn", "hcm.fpt.vn", "hcm.vnn.vn"), adapter.suggestions);
        assertEquals("ada@hotmail.com", adapter.getEmailAt(0));
        // Without an "@" the whole text is the user part and the first suggestion joins it to the
        // first domain of the list.
        assertTrue(adapter.updateSuggestions("ada"));
        assertEquals("ada@gmail.com", adapter.getEmailAt(0));
        // No domain starts with "zz", so the update reports false.
        assertFalse(adapter.updateSuggestions("ada@zz"));
    }

    // Typed or pasted characters outside the allowed set are dropped, and at most 16 are kept.
    @Test
    public void filtersTypedPasswordCharacters() {
        PasswordInput input = new PasswordInput(context, Robolectric.buildAttributeSet().build());
        // Turns on the character filter; each single-character append below then passes through it
        // as a keystroke would.
        input.setNeedCheck(true);
        // The input has 21 characters; the space and the accented letter are dropped, and of the
        // 19 left only the first 16 are kept.
        for (char c : "abc 123\u00e9xyz4567890123".toCharArray()) {
            input.passwordView.append(String.valueOf(c));
        }
        assertEquals("abc123xyz4567890", input.getText());
        // setText goes through the same filter with a whole string, as a paste would.
        input.setText("ab c\u00e9d");
        assertEquals("abcd", input.getText());
    }

    // The eye shows the password and keeps the field a text input.
    @Test
    public void eyeShowsThePasswordAsText() {
        PasswordInput input = new PasswordInput(context, Robolectric.buildAttributeSet().build());
        input.eyeView.performClick();
        // Masking with the class and variation masks ignores flag bits, so only the text class and
        // the visible-password variation are compared.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                input.passwordView.getInputType() & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION));
    }

    // The resend countdown follows the cloud config, whose numbers Gson reads as 60.0.
    @Test
    public void takesTheCodeCountdownFromCloudConfig() {
        context.getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE).edit().putString("key_cloud_config",
                "{\"versionId\":\"1\",\"cloudClientConfigs\":[{\"type\":8,\"configMap\":{\"remainTime\":60}}]}").commit();
        SmsCodeInput input = new SmsCodeInput(context, Robolectric.buildAttributeSet()
                .addAttribute(com.transsion.xuanniao.account.R.attr.hint_resource, "Code").build());
        // remainTime 60 is taken as seconds and turned into milliseconds: 60 becomes 60000.
        assertEquals(60000, input.getMillisInFuture());
        // The hint_resource attribute given as a literal string shows up unchanged as the hint.
        assertEquals("Code", input.edit.getHint().toString());
    }
}
