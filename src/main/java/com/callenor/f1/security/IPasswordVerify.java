package com.callenor.f1.security;

/**
 * The stored password comes first, then the user's input.
 */
public interface IPasswordVerify {
    /**
     * verifyPassword
     * @param userpassword
     * @param inputpassword
     * @return return true when is verify
     */
    public boolean verifyPassword(String userpassword, String inputpassword);
}
