package com.elnoren.study.account;

import com.elnoren.study.account.model.Account;

/**
 * Edits the account in place.
 */
public interface AccountUpdater {
    /**
     * @return whether the account was changed and is to be saved
     */
    boolean update(Account account);
}
