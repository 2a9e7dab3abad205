/*
 * Checks FormValidator's register rules, giving one faulty field per call and reading the message
 * written into a shared TextView.
 */
package com.tordano.netticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.tordano.netticket.utils.FormValidator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FormValidatorTest {
    private final TextView info = new TextView(RuntimeEnvironment.getApplication());

    /**
     * Asserts the form is refused and returns the message the validator put into info, which sits
     * between name and email in the argument list.
     */
    private String refusal(String password, String confirm, String name, String email) {
        assertEquals(false, FormValidator.validateRegister(password, confirm, name, info, email));
        return info.getText().toString();
    }

    @Test
    public void registerFormRulesGiveTheFirstFaultFound() {
        assertEquals("用户名不能为空", refusal("abc123", "abc123", "", "a@b.cn"));
        assertEquals("密码不能为空", refusal("", "abc123", "abcdef", "a@b.cn"));
        assertEquals("密码长度不能少于6位", refusal("abc", "abc", "abcdef", "a@b.cn"));
        assertEquals("密码格式不正确", refusal("abc-123", "abc-123", "abcdef", "a@b.cn"));
        // Thirteen characters fail as a format error rather than a length one, and the hyphen
        // above fails while the underscore in the accepted case passes.
        assertEquals("密码格式不正确", refusal("abcdefghijklm", "abcdefghijklm", "abcdef", "a@b.cn"));
        assertEquals("两次密码不一致", refusal("abc123", "abc124", "abcdef", "a@b.cn"));
        assertEquals("邮箱不能为空", refusal("abc123", "abc123", "abcdef", ""));
        assertEquals("邮箱格式不正确", refusal("abc123", "abc123", "abcdef", "a.b.cn"));
        assertTrue(FormValidator.validateRegister("abc_123", "abc_123", "abcdef", info, "a.b@mail.example.com"));
    }
}
