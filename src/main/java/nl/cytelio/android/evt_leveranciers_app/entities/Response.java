package nl.cytelio.android.evt_leveranciers_app.entities;

/**
 * The result of a task for one action: the server's output, a file path or a status value.
 */
public class Response {

    private int actionId;
    private Object responseData;

    public Response() {
    }

    public Response(int actionId) {
        this.actionId = actionId;
    }

    public int getActionId() {
        return actionId;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    public Object getResponseData() {
        return responseData;
    }

    public void setResponseData(Object responseData) {
        this.responseData = responseData;
    }
}
