/*
 * Fetches the photo address for a token by a blocking GET to the configured "photoUrl" endpoint,
 * sending the token as the only parameter.
 */
package healthapp.shunkangtiyu.com.healthy.custom;

import healthapp.shunkangtiyu.com.healthy.unit.ConfigProvider;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InitAvatorDao {
    private String token;
    public InitAvatorDao(String token) {
        this.token = token;
    }

    public String[] get() throws JyException {
        String url = ConfigProvider.getConfigUrl("photoUrl");
        Map<String, String> requestMap = new HashMap<String, String>();
        requestMap.put("token", token);
        try {
            String result = JavaHttpUtility.getInstance().executeNormalTask(HttpMethod.Get, url, requestMap);
            // Returns a one-element array holding "photo", which is empty text when the key is
            // absent; a reply without a brace, bad JSON, or a JyException from the request gives
            // null.
            if (result != null && result.contains("{")) {
                try {
                    JSONObject json = new JSONObject(result);
                    String photo_com_url = json.optString("photo");
                    return new String[]{photo_com_url};
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JyException e) {
            e.printStackTrace();
        }
        return null;
    }
}
