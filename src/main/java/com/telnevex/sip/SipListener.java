/*
 * Callbacks an implementation receives for calls, messages, presence, typing, read reports and
 * status. Many carry the SipHandler that raised them, and the call callbacks also name the
 * SipHandler.Line involved.
 */
package com.telnevex.sip;

import java.util.LinkedList;
import java.util.Properties;

public interface SipListener
{


  public void ringing(SipHandler sipHandler);
  public void ring(SipHandler sipHandler, String callId, SipHandler.Line line, String from, String to);
  public void connected(SipHandler sipHandler, SipHandler.Line line, boolean active);
  public void hungUp(SipHandler sipHandler, SipHandler.Line line, boolean active);
  public void connectionFailed(SipHandler sipHandler,SipHandler.Line line,int reason);
  public void message(SipHandler sipHandler, String fromUserid, String to, String senderId, String callerId, String message, String callId, String rmKey, String action, String pushType);
  public void presence(LinkedList<String> contactList);
  public void typing(String source);
  public void readreport(String messageId, int status);
  public void statusMessage(SipHandler sipHandler, String s);
  public void onEvent(int eventType,String s);
  public void groupCall(String callId,String groupId,LinkedList<String> participants,boolean groupVideo);
  public void onSCEvent(String sender,String eventType,String content);
	/**
	 * Unlike the other callbacks, a status change carries its details as a Properties map under a
	 * numeric code.
	 */
	public void notifyStatusChange(int statusCode, Properties params);
	public void messageResponse(SipHandler sipHandler, String callId, int responseCode, String sender);
}
