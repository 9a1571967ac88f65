package nl.cytelio.android.evt_leveranciers_app.entities;

import java.util.HashMap;

/**
 * A webservice request: the action to perform, the user whose credentials are sent and the data
 * that is posted (empty for a GET request).
 */
public class Request {

    private int actionId;
    private User user;
    private HashMap<String, Object> data = new HashMap<>();

    public Request() {
    }

    public Request(int actionId) {
        this.actionId = actionId;
    }

    public int getActionId() {
        return actionId;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public HashMap<String, Object> getData() {
        return data;
    }

    public void setData(HashMap<String, Object> data) {
        this.data = data;
    }
}
