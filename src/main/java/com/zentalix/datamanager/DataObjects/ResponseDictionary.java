package com.zentalix.datamanager.DataObjects;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * این عنصر حاوی لیست جواب های ارسالی از سمت دریافت در خصوص درخواست مربوطه است
 */
public class ResponseDictionary extends ArrayList<HashMap<Object,Object>>
{
    /**
     * این متد لیست آیتم های عنصر فوق را به ترتیب معکوس برمی گرداند
     *
     * @return {@precision ResponseDictionary}
     */
    public ResponseDictionary Reverse()
    {
        // Builds a new list and leaves this one untouched; inserting each item at index 0 reverses
        // order, e.g. [a,b,c] becomes [c,b,a].
        ResponseDictionary responseDictionaryData = new ResponseDictionary();

        for (HashMap<Object,Object> dataObject : this)
            responseDictionaryData.add(0,dataObject);

        return responseDictionaryData;
    }
}
