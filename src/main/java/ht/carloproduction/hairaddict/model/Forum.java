/*
 * Holds one forum post's text, owner, status and two timestamps. Most fields have setters only, so
 * only the title, description and status can be read back.
 */
package ht.carloproduction.hairaddict.model;

/**
 * A post of "forums". The id is the push key, so it is not stored.
 */
public class Forum {
    private String id, title, description, owner, status;
    private long created_on, last_comment;

    public String getStatus() {
        // Never returns null: a post with no status gives the empty string, so callers can compare
        // it without a null check.
        return status == null ? "" : status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setCreated_on(long created_on) {
        this.created_on = created_on;
    }

    public void setLast_comment(long last_comment) {
        this.last_comment = last_comment;
    }
}
