// Stand-in for the mall SDK core: a model of its open API, read from JSON by Json.
package com.youzan.sdk.model.action;

/**
 * An action the server allows on an order (a button of the order list).
 */
public class ServerActionModel {

    private String actionName;
    private String actionType;
    private String toolTitle;
    private Parameter parameter;

    public String getActionName() {
        return actionName;
    }

    public String getActionType() {
        return actionType;
    }

    public String getToolTitle() {
        return toolTitle;
    }

    public Parameter getParameter() {
        return parameter;
    }

    /**
     * The parameter of a web action.
     */
    public static class Parameter {

        private String detailUrl;

        public String getDetailUrl() {
            return detailUrl;
        }
    }
}
