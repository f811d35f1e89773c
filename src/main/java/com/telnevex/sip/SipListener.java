package com.telnevex.sip;

import java.util.LinkedList;
import java.util.Properties;

/**
 * Receives call, message and presence events. Call-related methods carry the SipHandler and, where
 * relevant, the SipHandler.Line.
 */
public interface SipListener
{


  public void ringing(SipHandler sipHandler);
  public void ring(SipHandler sipHandler, String fromUri, SipHandler.Line line, String toUri, String id);
  public void connected(SipHandler sipHandler, SipHandler.Line line, boolean active);
  public void hungUp(SipHandler sipHandler, SipHandler.Line line, boolean active);
  /**
   * reason is an integer code supplied by the caller.
   */
  public void connectionFailed(SipHandler sipHandler,SipHandler.Line line,int reason);
  public void message(SipHandler sipHandler, String sourceUri, String messageId, String sessionId, String mime, String txt, String created, String prio, String fileType, String peerName);
  public void presence(LinkedList<String> contactList);
  public void typing(String source);
  public void readreport(String source, int count);
  public void statusMessage(SipHandler sipHandler, String s);
  public void onEvent(int eventType,String s);
  public void groupCall(String source,String groupName,LinkedList<String> targetUris,boolean active);
  public void onSCEvent(String action,String targetUri,String userName);
	public void notifyStatusChange(int statusCode, Properties params);
	public void messageResponse(SipHandler sipHandler, String source, int responseCode, String sessionId);
}
