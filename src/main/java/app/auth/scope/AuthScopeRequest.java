/*
 * Holds an authorization request id and the scopes parsed from JSON. It turns the scopes left
 * checked into an approval map.
 */
package app.auth.scope;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AuthScopeRequest {

    public final String requestId;
    public final List<AuthScope> scopes;

    public AuthScopeRequest(String requestId, List<AuthScope> scopes) {
        this.requestId = requestId;
        this.scopes = scopes;
    }

    /**
     * Maps each checked scope's key to true. Unchecked scopes are left out rather than set to
     * false, a null list gives an empty map, and duplicate scope keys collapse into one entry.
     */
    public Map<String, Object> getApprovalParams() {
        Map<String, Object> map = new HashMap<>();
        if (scopes != null) {
            for (AuthScope scope : scopes) {
                if (scope.checked) {
                    map.put(scope.scope, true);
                }
            }
        }
        return map;
    }

    //---------------------------------------Child--------------------------------------------------

    public static class AuthScope {
        public String name;
        public String scope;
        public boolean required;
        /**
         * Every scope starts checked, so it is approved unless the flag is cleared.
         */
        public boolean checked = true;

        public AuthScope(JSONObject data) {
            // A missing or mistyped field stops parsing there. Earlier fields stay set, and later
            // ones keep their defaults of null or false.
            try {
                name = data.getString("title");
                scope = data.getString("scope");
                required = data.getBoolean("required");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
