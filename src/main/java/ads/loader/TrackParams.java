/*
 * Builds a tracking parameter map whose keys match the argument names. It adds an entry only for
 * each non-null argument, so empty strings are kept and all-null input gives an empty map.
 */
package ads.loader;

import java.util.HashMap;

public class TrackParams {
    public static HashMap<String,String> buildParams(String act_module, String to_page, String to_module, String act_item, String act_itemindex){
        HashMap<String,String> params = new HashMap<>();
        if(act_module != null){
            params.put("act_module",act_module);
        }

        if(to_page != null){
            params.put("to_page",to_page);
        }

        if(to_module != null){
            params.put("to_module",to_module);
        }

        if(act_item != null){
            params.put("act_item",act_item);
        }

        if(act_itemindex != null){
            params.put("act_itemindex",act_itemindex);
        }
        return params;
    }
}
