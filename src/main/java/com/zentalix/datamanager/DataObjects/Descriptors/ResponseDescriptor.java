package com.zentalix.datamanager.DataObjects.Descriptors;

import com.zentalix.datamanager.DataObjects.ResponseDictionary;

/**
 * این عنصر توصیف کننده کلیه مشخصات مربوط به یک جواب دریافتی از درخواست هست
 *
 */
public class ResponseDescriptor {
    /**
     * The outcome recorded for a finished request, whether it completed, failed or was canceled.
     */
    public enum ResponseTag
    {
        Canceled,
        Finished,
        Failed,
    }

    public enum CancellationType {
        SystemCanceled
    }

    byte[] responseData;
    String responseString;
    ResponseTag tag;
    CancellationType cancelType;
    RequestDescriptor requestDescriptor;
    ResponseDictionary responseDictionary;

    /**
     * تنظیم اطلاعات برگشتی از طرف سرور
     *
     * @param value - {@precision byte[]}
     */
    public void setResponseData(byte[] value)
    {
        // Keeps the bytes and the derived string in step; a null array yields an empty string,
        // never a null one.
        responseData = value;

        if(responseData == null)
            responseString = "";
        else
            responseString = new String(responseData);
    }

    /**
     * دریافت اطلاعات سرور بصورت بایت
     *
     * @return - {@precision byte[]}
     */
    public byte[] getResponseData()
    {
        return responseData;
    }

    /**
     * دریافت اطلاعات سرور بصورت رشته
     *
     * @return - {@precision String}
     */
    public String getResponseString()
    {
        // This stays null until setResponseData has been called.
        return responseString;
    }

    /**
     * دریافت تگ توصیف کننده وضعیت پاسخ سرور
     *
     * @return - {@precision ResponseTag}
     */
    public ResponseTag getTag()
    {
        return tag;
    }

    /**
     * تعیین یک تگ توصیف کننده وضعیت پاسخ سرور
     *
     * @param value - {@precision ResponseTag}
     */
    public void setTag(ResponseTag value)
    {
        tag = value;
    }

    /**
     * در صورت قطع ارتباط نوع آنرا تعیین می نماید
     *
     * @return - {@precision CancellationType}
     */
    public CancellationType getCancelType()
    {
        return cancelType;
    }

    /**
     * در صورت قطع ارتباط نوع آنرا تعیین می نماید
     *
     * @param value - {@precision CancellationType}
     */
    public void setCancelType(CancellationType value)
    {
        cancelType = value;
    }

    /**
     * مشخصه های تصریحی در خصوص درخواست فعلی
     *
     * @return - {@precision RequestDescriptor}
     */
    public RequestDescriptor getRequestDescriptor()
    {
        return requestDescriptor;
    }

    /**
     * مشخصه های تصریحی در خصوص درخواست فعلی
     *
     * @param value - {@precision RequestDescriptor}
     */
    public void setRequestDescriptor(RequestDescriptor value)
    {
        requestDescriptor = value;
    }

    /**
     * لیست آیتم های حاصله از پردازش اطلاعات ارسالی سرور
     *
     * @return - {@precision ResponseDictionary}
     */
    public ResponseDictionary getResponseDictionary()
    {
        return responseDictionary;
    }

    /**
     * لیست آیتم های حاصله از پردازش اطلاعات ارسالی سرور
     *
     * @param value - {@precision ResponseDictionary}
     */
    public void setResponseDictionary(ResponseDictionary value)
    {
        responseDictionary = value;
    }
}
