package com.ellelor.hsa_library.utils;

/**
 * Runs the given callback through TrailPurchaseHelper.finishConfigLoad, for posting to a handler or
 * thread.
 */
class DelegatingRunnable implements Runnable {
    final TrailPurchaseHelper owner;
    final TrailPurchaseHelper.Callback task;

    DelegatingRunnable(TrailPurchaseHelper owner, TrailPurchaseHelper.Callback task) {
        this.owner = owner;
        this.task = task;
    }

    @Override
    public void run() {
        this.owner.finishConfigLoad(this.task);
    }
}
