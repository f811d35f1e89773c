/*
 * Carries a command name, an int code and a message, with the source APP from the implicit base
 * constructor call. All three fields are set by the constructor, can be changed through setters,
 * and are printed together by toString.
 */
package com.belmevia.sdk.pub.eventbus.events;

public class SCRequestForbiddenEvent extends SCBaseEvent{


    private String _command;
    private int _code;
    private String _message;

    /**
     * None of the arguments is checked, so null strings are stored and printed as they are.
     */
    public SCRequestForbiddenEvent(String command, int code, String message){
        this._command = command;
        this._code = code;
        this._message = message;
    }

    public int getCode() {
        return _code;
    }

    public void setCode(int code) {
        this._code = code;
    }

    public String getCommand() {
        return _command;
    }

    public void setCommand(String command) {
        this._command = command;
    }

    public String getMessage() {
        return _message;
    }

    public void setMessage(String message) {
        this._message = message;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("SCRequestForbiddenEvent{");
        sb.append("_command=").append(_command);
        sb.append("_code=").append(_code);
        sb.append(", _message='").append(_message).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
