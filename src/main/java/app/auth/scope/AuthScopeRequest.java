package app.auth.scope;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AuthScopeRequest {

    public final String title;
    public final List<AuthScope> scopes;

    public AuthScopeRequest(String title, List<AuthScope> scopes) {
        this.title = title;
        this.scopes = scopes;
    }

    public Map<String, Object> getSelectedScopes() {
        Map<String, Object> map = new HashMap<>();
        if (scopes != null) {
            for (AuthScope scope : scopes) {
                if (scope.selected) {
                    map.put(scope.scope, true);
                }
            }
        }
        return map;
    }

    //---------------------------------------Child--------------------------------------------------

    public static class AuthScope {
        public String title;
        public String scope;
        public boolean required;
        public boolean selected = true;

        public AuthScope(JSONObject data) {
            try {
                title = data.getString("title");
                scope = data.getString("scope");
                required = data.getBoolean("required");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
