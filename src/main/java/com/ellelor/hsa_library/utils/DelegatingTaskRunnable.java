package com.ellelor.hsa_library.utils;

/**
 * Has the same behaviour as DelegatingRunnable and runs the callback through the same method.
 */
class DelegatingTaskRunnable implements Runnable {
    final TrailPurchaseHelper owner;
    final TrailPurchaseHelper.Callback task;

    DelegatingTaskRunnable(TrailPurchaseHelper owner, TrailPurchaseHelper.Callback task) {
        this.owner = owner;
        this.task = task;
    }

    @Override
    public void run() {
        this.owner.finishConfigLoad(this.task);
    }
}
