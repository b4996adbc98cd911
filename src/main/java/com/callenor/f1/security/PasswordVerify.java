/*
 * Implements IPasswordVerify by passing both passwords unchanged to
 * SecurityUtil.verifyPasswordBase64withPain and returning its answer.
 */
package com.callenor.f1.security;

import com.callenor.f1.util.SecurityUtil;

public class PasswordVerify implements IPasswordVerify {

    @Override
    public boolean verifyPassword(String userpassword, String inputpassword) {
        return SecurityUtil.verifyPasswordBase64withPain(userpassword, inputpassword);
    }
}
