/*
 * Fills in the tag-plus-throwable overloads of ILog by forwarding to the three-argument form with
 * a null message, so subclasses implement only the message variants, init, isLoggable and t.
 */
package com.zennotec.happ.sdk.log;

abstract class AbstractLogAdapter implements ILog {
    @Override
    public void v(String tag, Throwable tr) {
        this.v(tag, null, tr);
    }

    @Override
    public void d(String tag, Throwable tr) {
        this.d(tag, null, tr);
    }

    @Override
    public void i(String tag, Throwable tr) {
        this.i(tag, null, tr);
    }

    @Override
    public void w(String tag, Throwable tr) {
        this.w(tag, null, tr);
    }

    @Override
    public void e(String tag, Throwable tr) {
        this.e(tag, null, tr);
    }

    @Override
    public void wtf(String tag, Throwable tr) {
        this.wtf(tag, null, tr);
    }
}
