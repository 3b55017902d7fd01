package com.zentalix.datamanager.DataObjects.Descriptors;

import android.net.Uri;

import com.zentalix.datamanager.DataObjects.Handlers.RemoteResourceHandler;
import com.zentalix.datamanager.Manager;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

/**
 * این عنصر توصیف کننده کلیه مشخصات مربوط به یک درخواست است
 */
public class RequestDescriptor {
    /**
     * Defaults: caching is off and the data type is NONE until set; both identifiers start at -1,
     * meaning not assigned.
     */
    boolean allowCache = false;
    Uri uri;
    Manager.DataType dataType = Manager.DataType.NONE;
    Manager.RemoteRequestOption remoteOption;
    Manager.RequestMethod requestMethod;
    Object extras;
    ArrayList<NameValuePair> params;
    boolean isAllowGzipCompression;
    RemoteResourceHandler extendedHandler;
    RemoteResourceHandler handler;
    int trackingIdentifier = -1;
    int identifier = -1;

    /**
     * هر درخواست یک مقدار چکیده منحصر به فرد دارد که نه تنها بر اساس محتوا بلکه به ترتیب موجودیت داده
     * محاسبه می شود
     *
     * @return {@precision int}
     */
    public int getIdentifier()
    {
        // Recomputed on every call and cached in identifier, so changing uri, params or extras
        // changes the value returned.
        identifier = getHashCode();
        return identifier;
    }

    /**
     * اگر سیستم بصورت صف زمانبندی شده درخواست ها را دنبال می کند شماره پیگیری ارائه شده هنگام پذیرش
     * درخواست به عنوان مقدار تشخیصی محسوب می شود
     *
     * @return {@precision int}
     */
    public int getTrackingIdentifier()
    {
        // A DirectRequest with no assigned tracking number falls back to the content hash, which
        // is also stored in identifier; other options return -1 until one is set.
        if(this.remoteOption == Manager.RemoteRequestOption.DirectRequest && trackingIdentifier == -1)
            return identifier = getHashCode();

        return trackingIdentifier;
    }

    /**
     * با استفاده از این متد همواره شماره پیگیری درخواست ذخیره خواهد شد
     *
     * @param value - {@precision int}
     */
    public void setTrackingIdentifier(int value)
    {
        trackingIdentifier = value;
    }

    /**
     * آدرس منبع
     *
     * @param value - {@precision Uri}
     */
    public void setUri(Uri value)
    {
        uri = value;
    }

    /**
     * آدرس منبع
     *
     * @return {@precision Uri}
     */
    public Uri getUri()
    {
        return uri;
    }

    /**
     * این متد نه تنها بر انتخاب ذخیره سازی مدیریت سیستم بلکه بر کش نمودن جاری موثر است و این امکان را فراهم می کند
     * تا یک درخواست در عین حال که در مدیریت کش ذخیره نمی شود از خود کش نیز ذخیره سازی نشود و در حافظه نهایی قرار فرآخونی گردد
     *
     * @return {@precision boolean}
     */
    public boolean isAllowCache()
    {
        return allowCache;
    }

    /**
     * این متد نه تنها بر انتخاب ذخیره سازی مدیریت سیستم بلکه بر کش نمودن جاری موثر است و این امکان را فراهم می کند
     * تا یک درخواست در عین حال که در مدیریت کش ذخیره نمی شود از خود کش نیز ذخیره سازی نشود و در حافظه نهایی قرار فرآخونی گردد
     *
     * @param value - {@precision boolean}
     */
    public void setAllowCache(boolean value)
    {
        allowCache = value;
    }

    /**
     * ارسال داده بصورت مقدار رشته ای معرفی می گردد
     *
     * @return {@precision DataType}
     */
    public Manager.DataType getDataType()
    {
        return dataType;
    }

    /**
     * ارسال داده بصورت مقدار رشته ای معرفی می گردد
     *
     * @param value - {@precision DataType}
     */
    public void setDataType(Manager.DataType value)
    {
        dataType = value;
    }

    /**
     * سیاست رفتار در مواجه با درخواست های مشابه قبلی
     *
     * @return {@precision RemoteRequestOption}
     */
    public Manager.RemoteRequestOption getRequestRemoteOption()
    {
        return remoteOption;
    }

    /**
     * سیاست رفتار در مواجه با درخواست های مشابه قبلی
     *
     * @param value - {@precision RemoteRequestOption}
     */
    public void setRequestRemoteOption(Manager.RemoteRequestOption value)
    {
        remoteOption = value;
    }

    /**
     * متد ارسال : GET | POST
     *
     * @return {@precision RequestMethod}
     */
    public Manager.RequestMethod getRequestMethod()
    {
        return requestMethod;
    }

    /**
     * متد ارسال : GET | POST
     *
     * @param value - {@precision RequestMethod}
     */
    public void setRequestMethod(Manager.RequestMethod value)
    {
        requestMethod = value;
    }

    /**
     * اطلاعات کمکی رد و بدل شده بین بخش های مختلف سیستم
     *
     * @return {@precision Object}
     */
    public Object getExtras()
    {
        return extras;
    }

    /**
     * اطلاعات کمکی رد و بدل شده بین بخش های مختلف سیستم
     *
     * @param value - {@precision Object}
     */
    public void setExtras(Object value)
    {
        this.extras = value;
    }

    /**
     * اطلاعات ارسالی در متد POST
     *
     * @return {@precision List}
     */
    public ArrayList<NameValuePair> getParams()
    {
        return params;
    }

    /**
     * اطلاعات ارسالی در متد POST
     *
     * @param value - {@precision List}
     */
    public void setParams(ArrayList<NameValuePair> value)
    {
        params = value;
    }

    /**
     * کاهش هزینه پهنای باند مصرفی با استفاده از توابع فشرده سازی ارتباط در صورت وجود امکان
     *
     * @return {@precision boolean}
     */
    public boolean isAllowGzipCompression()
    {
        return isAllowGzipCompression;
    }

    /**
     * کاهش هزینه پهنای باند مصرفی با استفاده از توابع فشرده سازی ارتباط در صورت وجود امکان
     *
     * @param value - {@precision boolean}
     */
    public void setAllowGzipCompression(boolean value)
    {
        isAllowGzipCompression = value;
    }

    /**
     * مدیریت گردان پردازش های رابط کاربری در خاتمه درخواست
     *
     * @return {@precision RemoteResourceHandler}
     */
    public RemoteResourceHandler getExtendedHandler()
    {
        return extendedHandler;
    }

    /**
     * مدیریت گردان پردازش های رابط کاربری در خاتمه درخواست
     *
     * @param value - {@precision RemoteResourceHandler}
     */
    public void setExtendedHandler(RemoteResourceHandler value)
    {
        extendedHandler = value;
    }

    /**
     * مدیریت گردان پردازش های رابط کاربری در خاتمه درخواست
     *
     * @return - {@precision RemoteResourceHandler}
     */
    public RemoteResourceHandler getHandler()
    {
        return handler;
    }

    /**
     * مدیریت گردان پردازش های رابط کاربری در خاتمه درخواست
     *
     * @param value - {@precision RemoteResourceHandler}
     */
    public void setHandler(RemoteResourceHandler value)
    {
        handler = value;
    }

    /**
     * محاسبه شناسه درخواست
     *
     * @return {@precision int}
     */
    int getHashCode()
    {
        // uri must be set before any identifier is requested, or this throws NullPointerException.
        // Params and extras are appended in that fixed order through their toString output.
        String hashString = uri.toString();

        if(params != null)
            hashString += params.toString();

        if(extras != null)
            hashString += extras.toString();

        // Math.abs leaves Integer.MIN_VALUE negative, so the result can still be negative in that
        // one case.
        return Math.abs(77 + getStringValue(hashString));
    }

    /**
     * محاسبه یکتای یک رشته
     *
     * @param stringToCalculate - {@precision String}
     *
     * @return {@precision int}
     */
    int getStringValue(String stringToCalculate)
    {
        // Rolling hash over the character codes that overflows silently; e.g. "a" gives
        // 13*17+97 = 318.
        int intCharSum = 13;

        for (int i = 0; i < stringToCalculate.length(); i++)
            intCharSum = intCharSum * 17 + stringToCalculate.charAt(i);

        return intCharSum;
    }
}
