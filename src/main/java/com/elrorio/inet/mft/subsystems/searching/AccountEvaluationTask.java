/*
 * Wraps one account's evaluation as a Runnable, so it can run on another thread; run hands the
 * stored account to the indexer's evaluate method.
 */
package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.inet.vfs.Account;

class AccountEvaluationTask implements Runnable {
    final AccountIndexer indexer;
    final Account account;
    final SearchingService searchingService;

    AccountEvaluationTask(SearchingService searchingService, AccountIndexer indexer, Account account) {
        this.searchingService = searchingService;
        this.indexer = indexer;
        this.account = account;
    }

    public void run() {
        this.indexer.evaluate(this.account);
    }
}
