/*
 * Holds one comment's author and text. toMap turns it into the field map to store under the
 * comment's push key.
 */
package ht.carloproduction.hairaddict.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A comment of feedcomments/<feedId>/comments. The id is the push key, so it is not stored.
 */
public class Comment {
    private String id, user_id, user_name, comment;

    public void setId(String id) {
        this.id = id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Leaves out id, since the push key is not stored. A null field still gets its key, with a
     * null value.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> result = new HashMap<>();
        result.put("user_id", user_id);
        result.put("user_name", user_name);
        result.put("comment", comment);
        return result;
    }
}
