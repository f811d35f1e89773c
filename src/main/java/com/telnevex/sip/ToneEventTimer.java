/*
 * Plays a sequence of tone events on an RTPSession from its own thread. run starts the current
 * tone, holds it for timer milliseconds and ends it, then takes the next tone queued by addEvent,
 * and it stops once the queue is empty. The empty check and clearing of active happen under
 * eventList's lock, as does addEvent's check, so a queued event is either played or refused, never
 * left unplayed.
 */
package com.telnevex.sip;

import com.telnevex.rtpv2.RTPSession;

import java.util.LinkedList;

public class ToneEventTimer implements Runnable
{
  /**
   * Volatile so isActive sees the end of run from other threads without taking the lock.
   */
  protected volatile boolean active = true;

  protected RTPSession session;

  protected int tone;

  protected long timer;

  protected LinkedList<Integer> eventList;

  public ToneEventTimer(RTPSession session, int tone, long timer)
  {

    this.session = session;
    this.tone = tone;
    this.timer = timer;
    eventList = new LinkedList<Integer>();
  }
  

  public boolean addEvent(int event)
  {
    synchronized (eventList)
    {
      // Refused once run has ended, so the caller starts a new timer for the event.
      if (!active)
        return false;
      // Queued behind the tone now playing; run plays queued tones in the order they were added.
      eventList.addLast(new Integer(event));
    }
    return true;
  }

  public void run()
  {

    do
    {
      session.startToneEvent(tone);
      try
      {
        // An interrupt only cuts the current tone short; the loop still ends it and moves on to
        // the queue.
        Thread.sleep(timer);
      }
      catch (InterruptedException ex)
      {

      }
      session.endToneEvent();
      synchronized (eventList)
      {
        if (!eventList.isEmpty())
        {
          tone = eventList.removeFirst();
        }
        else
        {
          active = false;
          break;
        }
      }
    }
    while (true);
    active = false;
  }

  public boolean isActive()
  {
    return active;
  }
}
