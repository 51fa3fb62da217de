// Stand-in for the host framework: the response code and user message of a request.
package com.torravio.dto;

import java.io.Serializable;

public class GeneralResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private String code;

    private String userMessage;

    public GeneralResponse(String code) {
        this.code = code;
    }

    public GeneralResponse(String code, String userMessage) {
        this.code = code;
        this.userMessage = userMessage;
    }

    public String getCode() {
        return code;
    }

    public String getUserMessage() {
        return userMessage;
    }

    public void setUserMessage(String userMessage) {
        this.userMessage = userMessage;
    }
}
