package com.zentalix.datamanager.DataObjects.Handlers;

import android.os.Handler;

/**
 * داده های ارسالی از رابط کاربری بخصوص مواردی که SoftReference برای آنان در نظر گرفته نشده باید داخل یک Handler قرار داده شوند
 * به بیان دیگر اگر یکی از بخش های رابط کاربری یک ارجاع داده ای را ارسال می کند و این داده حاوی کوچکترین عنصر اشاره شده
 * به رابط کاربری است باید آنرا داخل یک Handler قرار داد تا از بروز مسائل هنگام بازگشت به یک صفحه یا یک منبع که در حافظه نهایی
 * وجود نداشته و قرار است فراخوانی گردد جلوگیری گردد
 *
 *
 */
public class RemoteResourceHandler {
    /**
     * Each Handler is optional and starts out null, so callers must check for null before posting
     * a message.
     */
    Handler DidFinish;
    Handler DidFail;
    Handler DidCancel;

    /**
     * پاسخ مطلوب سرور همراه با داده های دریافتی پیوست می گردد تا به عنوان تایید وضعیت شون به بخش فراخوانی کننده منعکس شود
     *
     * @return {@precision Handler}
     */
    public Handler getDidFinish()
    {
        // Handler notified with the received data when the request succeeds.
        return DidFinish;
    }

    /**
     * پاسخ مطلوب سرور همراه با داده های دریافتی پیوست می گردد تا به عنوان تایید وضعیت شون به بخش فراخوانی کننده منعکس شود
     *
     * @param value - {@precision Handler}
     */
    public void setDidFinish(Handler value)
    {
        DidFinish = value;
    }

    /**
     * پاسخ نا مطلوب سرور همراه با داده های دریافتی پیوست می گردد تا به عنوان تایید وضعیت شون به بخش فراخوانی کننده منعکس شود
     *
     * @return {@precision Handler}
     */
    public Handler getDidFail()
    {
        // Handler notified when the request fails.
        return DidFail;
    }

    /**
     * پاسخ نا مطلوب سرور همراه با داده های دریافتی پیوست می گردد تا به عنوان تایید وضعیت شون به بخش فراخوانی کننده منعکس شود
     *
     * @param value - {@precision Handler}
     */
    public void setDidFail(Handler value)
    {
        DidFail = value;
    }

    /**
     * لغو درخواست همراه با شرایط موجود در زمان لغو پیوست می گردد تا به عنوان تایید وضعیت شون به بخش فراخوانی کننده منعکس شود
     *
     * @return {@precision Handler}
     */
    public Handler getDidCancel()
    {
        // Handler notified with the cancellation state when the request is canceled.
        return DidCancel;
    }

    /**
     * لغو درخواست همراه با شرایط موجود در زمان لغو پیوست می گردد تا به عنوان تایید وضعیت شون به بخش فراخوانی کننده منعکس شود
     *
     * @param value - {@precision Handler}
     */
    public void setDidCancel(Handler value)
    {
        this.DidCancel = value;
    }
}
