/*
 * A list of key-value maps, one per parsed record.
 */
package pr.zentalix.me.authenticationmanager.Classes.DataObjects;

import java.util.ArrayList;
import java.util.HashMap;

public class ResponseDictionary extends ArrayList<HashMap<Object,Object>> {

    public ResponseDictionary Reverse()
    {

        ResponseDictionary dic = new ResponseDictionary();

        for (HashMap<Object,Object> obj:this) {

            // Inserting each at the front yields a reversed new list that shares the same maps.
            dic.add(0,obj);
        }

        return dic;
    }

}
